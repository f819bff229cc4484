/*
 * A RecyclerView that shows or hides a separate empty view depending on whether its adapter has
 * any items. setAdapter moves one AdapterDataObserver onto the new adapter and then runs it once.
 * Hiding takes effect at once, but showing is posted 60 ms later. observedAdapter records which
 * adapter carries the observer, so it is never registered twice. delayEnableObserver detaches the
 * observer for one second.
 */
package org.quadarix.widget.noteList;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import org.quadarix.gnotes.util.ViewUtils;

public class ListCollectionView extends RecyclerView {

  /**
   * Optional; while it is null, every empty-view step does nothing.
   */
  View mEmptyView;

  public ListCollectionView(Context context) {
    super(context);
  }

  public ListCollectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListCollectionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Only onChanged is overridden, so range notifications such as notifyItemRangeChanged leave the
   * empty view as it is.
   */
  RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      Adapter adapter = getAdapter();
      if (adapter != null && mEmptyView != null) {
        if (adapter.getItemCount() == 0) {
          setEmptyViewVisibility(View.VISIBLE);
        } else {
          setEmptyViewVisibility(View.GONE);
        }
      }
    }
  };

  final void setEmptyViewVisibility(int visibility) {
    if (mEmptyView != null) {
      if (showEmptyViewAction != null) {
        // Cancelling first means a GONE that arrives inside the 60 ms window overrides an earlier
        // VISIBLE request.
        removeCallbacks(showEmptyViewAction);
      }

      if (visibility == View.GONE) {
        ViewUtils.setVisibility(mEmptyView, View.GONE);
      } else {
        // showing is delayed so that a quick refill does not flash the empty view
        showEmptyViewAction = new ShowEmptyViewAction(mEmptyView, visibility);
        postDelayed(showEmptyViewAction, 60);
      }
    }
  }

  private ShowEmptyViewAction showEmptyViewAction;

  // adapter that emptyObserver is currently registered on, or null
  private Adapter observedAdapter;

  @Override
  public void setAdapter(Adapter adapter) {
    // The observer leaves the previous adapter before the swap; otherwise that adapter would keep
    // driving this view's empty state.
    if (observedAdapter != null) {
      observedAdapter.unregisterAdapterDataObserver(emptyObserver);
      observedAdapter = null;
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(emptyObserver);
      observedAdapter = adapter;
    }

    // With a null adapter this does nothing, so the empty view keeps whatever visibility it had.
    emptyObserver.onChanged();
  }

  class ShowEmptyViewAction implements Runnable {
    private View emptyView;
    private int visibility = View.GONE;

    ShowEmptyViewAction(View emptyView, int visibility) {
      this.emptyView = emptyView;
      this.visibility = visibility;
    }

    @Override
    public void run() {
      ViewUtils.setVisibility(emptyView, visibility);
    }
  }

  public void setEmptyView(View view) {
    mEmptyView = view;
  }

  /**
   * The observer is detached only if it sits on the current adapter. It is re-attached after 1000
   * ms only if the same adapter is still set and nothing has re-attached it meanwhile. Changes
   * during that second do not update the empty view.
   */
  public void delayEnableObserver() {
    final Adapter adapter = getAdapter();
    if (adapter != null) {
      if (observedAdapter == adapter) {
        adapter.unregisterAdapterDataObserver(emptyObserver);
        observedAdapter = null;
      }
      // new Handler() binds to the calling thread's Looper, so the delayed re-registration runs on
      // that thread.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (observedAdapter == null && getAdapter() == adapter) {
            adapter.registerAdapterDataObserver(emptyObserver);
            observedAdapter = adapter;
          }
        }
      }, 1000);
    }
  }
}
