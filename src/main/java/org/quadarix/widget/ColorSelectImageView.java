/*
 * An ImageView that can paint an indicator drawable, taken from its styled attributes, centred
 * over the image. The indicator is drawn after the image in onDraw only while
 * setShowIndicator(true) is in effect, and changing the flag triggers a redraw. The two Rect
 * fields are allocated once in the constructor and reused on each draw.
 */
package org.quadarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.quadarix.gnotes.R;

public class ColorSelectImageView extends ImageView {

  private static final String TAG = ColorSelectImageView.class.getSimpleName();
  private boolean showIndicator = false;
  private Drawable indicator = null;
  private int gravity = 0;
  private Rect clipBounds = null;
  private Rect drawBounds = null;

  public ColorSelectImageView(Context context) {
    this(context, null);
  }

  public ColorSelectImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ColorSelectImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Index 0 of the ColorSelectImageView styleable is read as the indicator; with no such
    // attribute it stays null and nothing extra is drawn.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectImageView);

    // indicator
    indicator = a.getDrawable(0);

    a.recycle();
    clipBounds = new Rect();
    drawBounds = new Rect();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (showIndicator && indicator != null) {
      // getClipBounds returns false when the clip is empty, and the indicator is then skipped.
      if (canvas.getClipBounds(clipBounds)) {
        int hIndicator = indicator.getIntrinsicWidth();
        int vIndicator = indicator.getIntrinsicHeight();
        // centre the indicator inside the clip bounds
        int left = clipBounds.centerX() - hIndicator / 2;
        int top = clipBounds.centerY() - vIndicator / 2;
        // Halving with integer division trims odd sizes: a 15x15 indicator centred at (50, 50)
        // gets bounds 43 to 57, so it is drawn 14 pixels wide.
        int right = clipBounds.centerX() + hIndicator / 2;
        int bottom = clipBounds.centerY() + vIndicator / 2;
        drawBounds.set(left, top, right, bottom);

        indicator.setBounds(drawBounds);
        indicator.draw(canvas);
      }
    }
  }

  public final void setShowIndicator(boolean showIndicator) {
    // Only a real change invalidates, so repeated calls with the same value cause no redraw.
    if (this.showIndicator != showIndicator) {
      this.showIndicator = showIndicator;
      invalidate();
    }
  }
}
