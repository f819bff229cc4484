/*
 * Starts a manual sync on pull. If the sync starts, the event is logged, pending is set and
 * pendingRunnable runs two seconds later. Otherwise the spinner stops at once and pending is
 * cleared.
 */
package org.quadarix.gnotes.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.sync.SyncHelper;

final class NoteListSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final NoteListFragment fragment;

  NoteListSwipeRefreshListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onRefresh() {
    if(SyncHelper.getInstance().syncManual(fragment.activity, fragment.rootView)) {
      GoogleAnalyticsHelper.sendEvent("sync", "manual", "pull");
      fragment.pending.set(true);
      fragment.handler.postDelayed(fragment.pendingRunnable, 2000L);
    } else {
      fragment.refreshHelper.stopRefreshing();
      fragment.pending.set(false);
    }
  }
}
