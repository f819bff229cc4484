/*
 * Receives the outcome of a per-note unlock dialog: unlocked or cancelled.
 */
package org.quadarix.gnotes.lock;

public interface UnlockListener {
    void onUnlocked();
    void onCancelled();
}
