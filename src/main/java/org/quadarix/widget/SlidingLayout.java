/*
 * A single-child ViewGroup that slides its child horizontally with ViewDragHelper, with left-edge
 * tracking enabled. slideRange, read from styled attributes, is the slide distance, and
 * slideProgress shrinks the measured width by that fraction of it; the child is laid out at
 * offsetX. Interception lets the drag helper take horizontal moves but cancels drags that turn
 * mostly vertical. A tap that starts within the left edge toggles the child between progress 0 and
 * 1 through an animated settle that computeScroll advances.
 */
package org.quadarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;

public class SlidingLayout extends ViewGroup {
  final static String TAG = SlidingLayout.class.getSimpleName();
  int slideRange = 0;
  float slideProgress;
  final ViewDragHelper dragHelper;
  View child;
  int offsetX;
  private float downX;
  private float downY;
  private int touchState = 0;
  private int edgeSize;

  public SlidingLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingLayout(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingLayout);
    // Index 0 of the styleable is the slide distance in pixels, truncated to int; it is 0 when the
    // attribute is absent.
    slideRange = (int) a.getDimension(0, 0.0f);

    // A sensitivity of 1.0 keeps the helper's default touch slop.
    dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback(this, (byte) 0));
    dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    // Cached so that onTouchEvent can tell whether a press began within the left edge zone.
    edgeSize = dragHelper.getEdgeSize();

    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // The width shrinks by the slid fraction: width 1080, slideRange 300 and slideProgress 0.5
    // give dx = 930, which is also the width the children are measured at, in the parent's mode.
    int dx = (int) (widthSize - slideRange * slideProgress);
    setMeasuredDimension(
            measureDimension(dx, widthMeasureSpec),
            measureDimension(heightSize, heightMeasureSpec)
    );
    measureChildren(
            MeasureSpec.makeMeasureSpec(dx, MeasureSpec.getMode(widthMeasureSpec)),
            heightMeasureSpec
    );
  }

  @Override
  protected void onLayout(boolean changed, int l, int top, int r, int bottom) {
    int childCount = getChildCount();
    // More than one child is rejected at layout time; only child 0 is positioned.
    if (childCount > 1) {
      throw new RuntimeException("Child count can not much than 1");
    }
    if (childCount > 0) {
      child = getChildAt(0);
      // The child is placed at offsetX and at the top edge, ignoring padding and the l and top
      // arguments.
      child.layout(offsetX, 0, offsetX + child.getMeasuredWidth(), child.getMeasuredHeight());
    }
  }

  @Override
  public void computeScroll() {
    // Advances the settle started by smoothSlideTo and keeps requesting frames until it finishes.
    if (dragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    final int action = MotionEventCompat.getActionMasked(event);

    // ACTION_DOWN and ACTION_MOVE reach the switch and are passed on to the drag helper.
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
      float x = event.getX();
      float y = event.getY();
      boolean isUnintentionalDrag = false;
      switch (action) {
        case MotionEvent.ACTION_DOWN: {
          this.downX = x;
          this.downY = y;
          break;
        }

        case MotionEvent.ACTION_MOVE: {
          final float dx = Math.abs(x - downX);
          final float dy = Math.abs(y - downY);
          final int slop = dragHelper.getTouchSlop();
          // A move past the slop that is more vertical than horizontal, such as dx 20 and dy 40
          // with a slop of 16, cancels the drag and leaves the event to the child.
          if (dx > slop && dy > dx) {
            isUnintentionalDrag = true;
          }
          break;
        }
      }

      if (isUnintentionalDrag) {
        dragHelper.cancel();
        return false;
      }

      return dragHelper.shouldInterceptTouchEvent(event);
    } else {
      // Any other action, such as UP or CANCEL, resets the helper and falls back to the default
      // interception.
      dragHelper.cancel();
      return super.onInterceptTouchEvent(event);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event goes to the drag helper first, so a drag in progress keeps tracking.
    dragHelper.processTouchEvent(event);
    final int action = event.getAction();
    float x = event.getX();
    float y = event.getY();

    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        downX = x;
        downY = y;
        // A press within edgeSize pixels of the left padding sets touchState to 1, the only state
        // in which this view claims the event.
        if (x <= getPaddingLeft() + edgeSize) {
          touchState = 1;
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        final float dx = x - downX;
        final float dy = y - downY;
        final int slop = dragHelper.getTouchSlop();
        // Compares squared distances to avoid a square root: a release 3 px right and 4 px down is
        // a distance of 5, inside a slop of 8, so it counts as a tap.
        if (dx * dx + dy * dy < slop * slop) {
          if (touchState == 1) {
            // The comparison with 0 is exact, so any nonzero progress slides back to 0.
            if (slideProgress == 0) {
              smoothSlideTo(1);
            } else {
              smoothSlideTo(0);
            }
          }
        }
        touchState = 0;
        break;
      }
    }
    // True only for gestures that began at the left edge; UP and CANCEL reset touchState first, so
    // those events return false.
    return touchState == 1;
  }

  private boolean smoothSlideTo(float progress) {
    if (child != null) {
      // Target left edge is paddingLeft plus the slid share of slideRange: padding 0, range 300
      // and progress 1 give 300.
      int x = (int) (getPaddingLeft() + slideRange * progress);

      // smoothSlideViewTo returns true while movement remains, so a frame is requested that lets
      // computeScroll drive the settle.
      if (dragHelper.smoothSlideViewTo(child, x, child.getTop())) {
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
      }
    }
    return false;
  }

  private static int measureDimension(int desiredSize, int measureSpec) {
    int result = desiredSize;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    switch (specMode) {
      case MeasureSpec.EXACTLY:
        result = specSize;
        break;
      case MeasureSpec.AT_MOST:
        if (specSize < desiredSize) {
          // When the AT_MOST cap is smaller than the desired size, the result is the cap with the
          // too-small flag set.
          result = specSize | MEASURED_STATE_TOO_SMALL;
        }
        break;
      default:
        // UNSPECIFIED takes the desired size unchanged.
        result = desiredSize;
        break;
    }
    return result | 0;
  }
}
