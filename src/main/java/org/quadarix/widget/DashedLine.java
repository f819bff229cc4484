/*
 * Draws a dashed horizontal line along the top edge of the view, as wide as the screen, with dash
 * length, phase and colour read from XML attributes.
 */
package org.quadarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.CommonUtils;

/**
 * 虚线
 */
public class DashedLine extends View {

    /**
     * Read once when the view is created; the line spans this width whatever the view's own width
     * is.
     */
    private int screenWidth = CommonUtils.getScreenWidth();

    private int color;
    private int lineWidth;
    private int lineHeight;

    private Paint paint = new Paint();
    private Path path = new Path();
    private PathEffect effects;

    public DashedLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DashedLine);

        // Attributes are read by index within R.styleable.DashedLine: 0 is the dash length, 1 the
        // phase and 2 the colour. A missing colour falls back to white.
        this.color = attributes.getColor(2, Color.WHITE);
        this.lineWidth = attributes.getDimensionPixelSize(0, 5);
        this.lineHeight = attributes.getDimensionPixelSize(1, 1);

        // Four equal intervals give dashes and gaps of the same length, and lineHeight is the
        // phase that shifts where the pattern starts; lineWidth 5 gives 5 px on, then 5 px off.
        effects = new DashPathEffect(new float[] { lineWidth, lineWidth, lineWidth, lineWidth }, lineHeight);

        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint keeps its default stroke width of 0, so the line is drawn as a one-pixel
        // hairline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        path.moveTo(0, 0);
        path.lineTo(screenWidth, 0);

        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

}
