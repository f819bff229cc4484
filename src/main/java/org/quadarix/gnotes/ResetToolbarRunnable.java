/*
 * Deferred task whose only job is to ask the holder's activity to refresh its detail layout.
 */
package org.quadarix.gnotes;

final class ResetToolbarRunnable implements Runnable {
    final DetailViewCallbacks holder;

    ResetToolbarRunnable(DetailViewCallbacks holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.activity.refreshLayout();
    }
}
