/*
 * Posted with a delay from NoteListAdapter2.setItems to put a new DefaultItemAnimator back on the
 * adapter's list after the refresh that ran without animation.
 */
package org.quadarix.gnotes.adapter;

import android.support.v7.widget.DefaultItemAnimator;

final class ItemAnimatorRestorer implements Runnable {
    final NoteListAdapter2 adapter;

    ItemAnimatorRestorer(NoteListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
