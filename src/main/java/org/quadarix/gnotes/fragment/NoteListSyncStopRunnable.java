/*
 * Ends the pull-to-refresh state by stopping the spinner and clearing the pending flag that a
 * started manual sync sets.
 */
package org.quadarix.gnotes.fragment;

final class NoteListSyncStopRunnable implements Runnable {

  final NoteListFragment fragment;

  NoteListSyncStopRunnable(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void run() {
    fragment.refreshHelper.stopRefreshing();
    fragment.pending.set(false);
  }
}
