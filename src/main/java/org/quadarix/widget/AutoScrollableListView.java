package org.quadarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List view that scrolls itself while a touch is held near its top or bottom quarter.
 */
public class AutoScrollableListView extends ListView {
  private static final String TAG = AutoScrollableListView.class.getSimpleName();

  private int scrollTopBound;
  private int scrollBottomBound;

  // The sensitivity of scrolling is decided by it and the step.
  private static final int scrollTopBoundFactor = 4;
  private static final int scrollBottomBoundFactor = 4;

  private static final int scrollStep = 4;
  private int viewHeight;
  private boolean autoScrollEnabled = false;

  public AutoScrollableListView(Context context) {
    super(context);
  }

  public AutoScrollableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final void setAutoScrollEnabled(boolean e) {
    autoScrollEnabled = e;
  }

  /** 
   * This is called when a touch event is dispatched to this view. When auto scroll is
   * enabled, touches near the top or bottom edge scroll the list.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if(!autoScrollEnabled) {
      return super.onTouchEvent(event);
    }

    switch (event.getAction()) {
    case MotionEvent.ACTION_UP:
      break;
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_MOVE:
      // The coord related to this AutoScrollableListView view.
      int y = (int) event.getY();

      // The height of this list view.
      viewHeight = getHeight();

      // The upper bound is a quarter of the view height.
      if(y >= viewHeight / scrollTopBoundFactor) {
        // Bounds only change when the touch lies on the inner side of them, so they keep their old
        // values near the edges and start at 0 before any touch.
        scrollTopBound = viewHeight / scrollTopBoundFactor;
      }

      // The lower bound is three quarters of the view height.
      if(y <= viewHeight * (scrollBottomBoundFactor - 1) / scrollBottomBoundFactor) {
        scrollBottomBound = viewHeight * (scrollBottomBoundFactor - 1) / scrollBottomBoundFactor;
      }

      // Decides the scroll options.
      int scrollBy;
      if(y > scrollBottomBound) {
        // Example: height 800 gives bound 600 and midpoint 700; y 650 scrolls 4 px per event, y
        // 750 scrolls 16.
        scrollBy = y > (viewHeight + scrollBottomBound) / 2 ? (scrollStep * scrollBottomBoundFactor) : scrollStep;
      } else if(y < scrollTopBound) {
        scrollBy = y < scrollTopBound / 2 ? (-scrollStep * scrollBottomBoundFactor) : -scrollStep;
      } else {
        scrollBy = 0;
      }

      // If the option decided to do some scrolling
      if(scrollBy != 0) {
        // Get the item in the middle of the view, as the anchor to launch the scrolling.
        int pos = pointToPosition(0,  viewHeight / 2);
        if (pos == ListView.INVALID_POSITION) {
          // No item in the middle; try a point further down, plus an assumed line height.
          pos = pointToPosition(0,  viewHeight / 2 + getDividerHeight() + 64);
        }

        // The anchor item is moved by scrollBy; setSelectionFromTop does the actual scroll.
        View v = getChildAt(pos - getFirstVisiblePosition());
        if (v != null) {
          setSelectionFromTop(pos, v.getTop() - scrollBy);
        }
      }

      break;
    }
    boolean res = true;
    // The default handling still runs after auto scroll, and its exceptions are swallowed, in
    // which case true is returned.
    try {
      res = super.onTouchEvent(event);
    } catch(Exception e) {
      // Errors of the default touch handling are ignored.
    }
    return res;
  }

}
