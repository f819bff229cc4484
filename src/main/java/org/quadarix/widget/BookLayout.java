/*
 * A horizontal scroll view with scroll bars and fading edges switched off. It holds left and right
 * scroll flags, thread and task fields, and an 8dp edge width and a 64dp snap distance. Its
 * Handler passes messages to a HandlerCallback holding this view, while stopScrollingLeft and
 * stopScrollingRight only clear their flags.
 */
package org.quadarix.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import org.quadarix.gnotes.util.DisplayUtils;

public class BookLayout extends HorizontalScrollView {

  private static String TAG = "BookLayout";

  int edgeWidth;
  int snapDistance;

  private Handler handler = null;
  boolean scrollingLeft;
  boolean scrollingRight;
  private final int stepSmall = 1;
  private final int stepLarge = 2;
  Thread leftThread;
  Thread rightThread;
  HorizontalScrollView scrollView;
  LeftScrollTask leftScrollTask;
  RightScrollTask rightScrollTask;

  public BookLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    scrollView = this;
    scrollView.setFadingEdgeLength(0);
    scrollView.setVerticalFadingEdgeEnabled(false);
    scrollView.setVerticalScrollBarEnabled(false);
    scrollView.setHorizontalFadingEdgeEnabled(false);
    scrollView.setHorizontalScrollBarEnabled(false);
    edgeWidth = DisplayUtils.dpToPx(context, 8);
    snapDistance = DisplayUtils.dpToPx(context, 64);
    handler = new Handler(new HandlerCallback(this));
  }

  void stopScrollingLeft() {
    scrollingLeft = false;
  }

  void stopScrollingRight() {
    scrollingRight = false;
  }
}
