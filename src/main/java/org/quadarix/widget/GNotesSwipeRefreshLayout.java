/*
 * Overrides the two checks the refresh layout makes before taking a drag. Whether the content is
 * at its top is asked of the given RecyclerView. Whether pulling is allowed at all is asked of the
 * listener on every intercepted event.
 */
package org.quadarix.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-to-refresh around the note list. The list it is given decides whether the content can still
 * scroll up, and the swipe-disable listener can block the gesture (for example in select mode).
 */
public class GNotesSwipeRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView recyclerView;
    private OnSwipeDisableListener swipeDisableListener;

    public GNotesSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GNotesSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnSwipeDisableListener(OnSwipeDisableListener listener) {
        this.swipeDisableListener = listener;
    }

    @Override
    public boolean canChildScrollUp() {
        if (recyclerView != null) {
            // Direction -1 asks about scrolling up; while the list is not at its top this is true,
            // and the pull cannot start.
            return recyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the events to the list, so scrolling still works while the pull
        // is blocked.
        if (swipeDisableListener != null && !swipeDisableListener.allowed()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns false while the pull gesture must not start.
     */
    public interface OnSwipeDisableListener {
        boolean allowed();
    }
}
