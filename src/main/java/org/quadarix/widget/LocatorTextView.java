/*
 * An EditText that maps touches to text offsets so that tapping an ImageSpan reports the span's
 * text to a registered listener. When there is no selection, the touch point is shifted into
 * layout coordinates, its line is found by binary search over line tops, and the offset on that
 * line is looked up. On ACTION_DOWN, if an ImageSpan covers that offset, the listener gets the
 * spanned text and a rectangle, and the default EditText handling is skipped. The rectangle is the
 * whole screen on large screens; otherwise it is zero-width, running from the raw touch point down
 * by the drawable's height.
 */
package org.quadarix.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ScreenMetrics;
import org.quadarix.gnotes.util.SystemUtils;

public class LocatorTextView extends EditText {

  private final String TAG = LocatorTextView.class.getSimpleName();
  private OnContactsItemClickListener clickListener;
  SelectionListener selectionListener;
  private Context context;
  private Paint paint;
  private Rect bounds;

  public LocatorTextView(Context context) {
    this(context, null);
  }

  public LocatorTextView(Context context, AttributeSet attrs) {
    // Passes the platform editTextStyle as the default style, so the two-argument form is styled
    // like a standard EditText.
    super(context, attrs, android.R.attr.editTextStyle);
    init(context);
  }

  public LocatorTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public interface OnContactsItemClickListener {
    void onContactsItemClick(String name, Rect rect);
  }

  public interface SelectionListener {
    void onTextSelected();
  }

  public final void setOnContactsItemClickListener(OnContactsItemClickListener listener) {
    clickListener = listener;
  }

  private void init(Context context) {
    this.context = context;
    bounds = new Rect();
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setColor(getResources().getColor(R.color.text_baseline_color));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Span hit-testing only runs when the selection is collapsed to a cursor.
    if (getSelectionStart() == getSelectionEnd()) {

      int x = (int) event.getX();
      int y = (int) event.getY();
      // Converts view coordinates to layout coordinates: padding is removed, then the scroll
      // offset is added so scrolled content lines up.
      x -= getTotalPaddingLeft();
      y -= getTotalPaddingTop();

      x += getScrollX();
      y += getScrollY();

      Layout layout = getLayout();
      int line = -1;
      if (layout != null) {
        int l = layout.getLineCount();
        // A touch below the bottom of the last line leaves line at -1.
        if (layout.getLineBottom(l - 1) >= y) {
          // binary search
          int lo = -1;
          // Invariant: lineTop(lo) <= y < lineTop(hi), with -1 and l as sentinels. For tops 0, 40,
          // 80 and y=55: mid=1 (40<=55) gives lo=1, then mid=2 (80>55) gives hi=2, so the line is
          // 1.
          int hi = l;
          while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (layout.getLineTop(mid) > y) {
              hi = mid;
            } else {
              lo = mid;
            }
          }
          // lo stays -1 only when y lies above the first line's top, for example in the top
          // padding area.
          if (lo >= 0) {
            line = lo;
          }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (selectionListener != null) {
            int index;
            if (line < 0) {
              index = this.getText().length();
            } else {
              index = layout.getOffsetForHorizontal(line, x);
            }
          }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN && clickListener != null && line >= 0) {
          int offset = layout.getOffsetForHorizontal(line, x);
          // An offset equal to the text length points at the end of the text, so no span is
          // tested.
          if (offset == getText().length()) {
            // point to empty space
          } else {
            int rx = (int) event.getRawX();
            int ry = (int) event.getRawY();
            Rect r = new Rect();
            Spannable spannable = new SpannableStringBuilder(this.getText());
            // Copies the text into a builder and collects the ImageSpans at the offset; when
            // several match, the last one in the array is used.
            ImageSpan[] imageSpans = spannable.getSpans(offset, offset, ImageSpan.class);
            if (imageSpans.length > 0) {
              ImageSpan imageSpan = imageSpans[imageSpans.length - 1];
              int start = spannable.getSpanStart(imageSpan);
              int end = spannable.getSpanEnd(imageSpan);
              Drawable d = imageSpan.getDrawable();
              // Large screens get the full screen size as the rectangle, otherwise a zero-width
              // strip starting at the raw touch point.
              if (SystemUtils.isLargeScreen(context)) {
                r.set(0, 0, ScreenMetrics.getWidth(context), ScreenMetrics.getHeight(context));
              } else {
                r.set(rx, ry, rx, ry + d.getIntrinsicHeight());
              }
              String content = spannable.subSequence(start, end).toString();
              clickListener.onContactsItemClick(content, r);
              // Returning false from ACTION_DOWN without calling super skips EditText's own
              // handling, and the view then receives no further events of this gesture.
              return false;
            }
          }
        }
      }
    }
    return super.onTouchEvent(event);
  }

}
