/*
 * Lets the user drag the handwriting scroll thumb up and down and scrolls the result view to
 * match.
 */
package org.quadarix.gnotes.fragment;

import android.view.MotionEvent;
import android.view.View;

final class HandWritingDragListener implements View.OnTouchListener {
  final HandWritingFragment fragment;
  final int maxRight;
  final int maxBottom;
  /**
   * Raw screen Y of the last handled event, so each move applies only the change since the
   * previous one.
   */
  int downY;

  HandWritingDragListener(HandWritingFragment fragment, int maxRight, int maxBottom) {
    this.fragment = fragment;
    this.maxRight = maxRight;
    this.maxBottom = maxBottom;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    int dir;
    switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN: // 0
        downY = (int)event.getRawY();
        break;
      default:
        break;
      case MotionEvent.ACTION_MOVE: // 2
        dir = (int)event.getRawY() - downY;
        int left = view.getLeft();
        int top = view.getTop() + dir;
        int right = view.getRight();
        int bottom = view.getBottom() + dir;
        if(left < 0) {
          left = 0;
          right = left + view.getWidth();
        }

        // These clamps keep the thumb inside 0..maxRight and 0..maxBottom while keeping its width
        // and height.
        if(right > maxRight) {
          right = maxRight;
          left = right - view.getWidth();
        }

        if(top < 0) {
          top = 0;
          bottom = top + view.getHeight();
        }

        if(bottom > maxBottom) {
          bottom = maxBottom;
          top = bottom - view.getHeight();
        }

        view.layout(left, top, right, bottom);
        // Scroll the content in proportion to the dragged thumb position
        int newScrollY = (int)((float)(top) / (float)(maxBottom - view.getHeight()) * (float)(fragment.resultView.getHeight() - maxBottom));
        fragment.scrollView.scrollTo(0, newScrollY);
        downY = (int)event.getRawY();
    }

    // Returns true for every action, so the thumb keeps receiving the rest of the gesture.
    return true;
  }
}
