/*
 * One row of LockKindDialog: the lock kind plus string resource ids for its title and summary.
 */
package org.quadarix.gnotes.dialog;

final class LockKindItem {

    final LockKindDialog owner;
    LockKind kind;
    int titleResId;
    int summaryResId;

    public LockKindItem(LockKindDialog owner, LockKind kind, int titleResId, int summaryResId) {
        this.owner = owner;
        this.kind = kind;
        this.titleResId = titleResId;
        this.summaryResId = summaryResId;
    }
}
