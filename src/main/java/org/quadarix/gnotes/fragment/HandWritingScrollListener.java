/*
 * Moves the scroll thumb to match the result view's scroll position, using the drag listener's
 * proportion in reverse. A thumb that is null or not visible is left alone.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.widget.ObservableScrollView;

final class HandWritingScrollListener implements ObservableScrollView.ScrollViewListener {
  final HandWritingFragment fragment;

  HandWritingScrollListener(HandWritingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
    // Move the thumb in proportion to the scroll position
    if(fragment.scrollThumb != null && fragment.scrollThumb.getVisibility() == View.VISIBLE) {
      int viewHeight = view.getHeight();
      float ratio = (float)y / (float)(fragment.resultView.getHeight() - viewHeight);
      // Example: a 1000 px view, a 3000 px result and a 100 px thumb at y 1000 give ratio 0.5 and
      // thumb top 450.
      int lineTop = (int)((float)(viewHeight - fragment.scrollThumb.getHeight()) * ratio);
      int lineBottom = lineTop + fragment.scrollThumb.getHeight();
      fragment.scrollThumb.layout(fragment.scrollThumb.getLeft(),
                                  lineTop,
                                  fragment.scrollThumb.getRight(),
                                  lineBottom);
    }
  }
}
