/*
 * Holds hourOfDay (0 to 23) and minute (0 to 59). Touches are turned into a value from their
 * angle, and in 24-hour mode also from their distance from the centre; the value is stored,
 * redrawn and reported. Touch handling and drawing use the same geometry: clock position p sits p
 * × 30 degrees clockwise from 12, at a fraction of radius() given by the ring. Positions are
 * recomputed from the current size on every frame and every touch. initialize sets the time and
 * mode, and callers switch between hours and minutes through setCurrentItemShowing.
 */
package org.quadarix.widget.radialPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Clock face for picking a time: it shows either the hours or the minutes around a circle, and a
 * touch or drag picks the value under the finger. In 24-hour mode the hours 12 and 1 to 11 are on
 * the outer ring and 00 and 13 to 23 on the inner one; in 12-hour mode the AM/PM choice decides
 * the half of the day.
 */
public class RadialPickerLayout extends View {

    public static final int HOUR_INDEX = 0;
    public static final int MINUTE_INDEX = 1;
    public static final int AM = 0;
    public static final int PM = 1;

    public interface OnValueSelectedListener {
        /**
         * autoAdvance is true when the finger is lifted from the hours, so the minutes can follow.
         */
        void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance);
    }

    private static final int COLOR_FACE = 0xffeeeeee;
    private static final int COLOR_SELECTOR = 0xff1976d2;
    private static final int COLOR_TEXT = 0xff212121;
    private static final int COLOR_TEXT_SELECTED = 0xffffffff;
    /**
     * Side length in dp used when the parent leaves a dimension unspecified.
     */
    private static final int DEFAULT_SIZE_DP = 270;
    /**
     * Ring fractions of radius(); labels and the hand sit at these distances.
     */
    private static final float OUTER_RING = 0.8f;
    private static final float INNER_RING = 0.55f;

    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converts dp values (default size, stroke width, centre dot) to pixels.
     */
    private final float density;
    private OnValueSelectedListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    /**
     * HOUR_INDEX or MINUTE_INDEX; it decides what valueAt returns, what onTouchEvent updates and
     * what onDraw shows.
     */
    private int currentItemShowing = HOUR_INDEX;

    public RadialPickerLayout(Context context) {
        this(context, null);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        facePaint.setColor(COLOR_FACE);
        selectorPaint.setColor(COLOR_SELECTOR);
        selectorPaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24HourMode = is24HourMode;
        invalidate();
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    public int getHours() {
        return hourOfDay;
    }

    public int getMinutes() {
        return minute;
    }

    public int getCurrentItemShowing() {
        return currentItemShowing;
    }

    public void setCurrentItemShowing(int index) {
        currentItemShowing = index;
        invalidate();
    }

    public int getIsCurrentlyAmOrPm() {
        // Example: 12 gives PM, and 0 gives AM.
        return hourOfDay < 12 ? AM : PM;
    }

    /**
     * Moves the hour into the morning or the afternoon, keeping its place on the clock.
     */
    public void setAmOrPm(int amOrPm) {
        if (amOrPm == AM && hourOfDay >= 12) {
            // Example: 15 with AM becomes 3; an hour already in the requested half is left as it
            // is.
            hourOfDay -= 12;
        } else if (amOrPm == PM && hourOfDay < 12) {
            hourOfDay += 12;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2, the default is 540 pixels.
        int defaultSize = (int) (DEFAULT_SIZE_DP * density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultSize : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultSize : MeasureSpec.getSize(heightMeasureSpec);
        // Always square, using the smaller of the two sides.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float radius() {
        // Example: a 400-pixel view gives radius 190, leaving a 5% margin at the edge.
        return Math.min(getWidth(), getHeight()) / 2f * 0.95f;
    }

    /**
     * The value at a point: a minute from its angle, or an hour from its angle and, in 24-hour
     * mode, its ring.
     */
    private int valueAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // Clockwise from 12 o'clock, 0 to 360.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        if (currentItemShowing == MINUTE_INDEX) {
            // Six degrees per minute, with rounding; example: 357 degrees gives 59.5, which rounds
            // to 60 and wraps to 0.
            return (int) Math.round(degrees / 6) % 60;
        }
        // Example: 350 degrees gives 11.67, which rounds to 12 and wraps to position 0.
        int position = (int) Math.round(degrees / 30) % 12;
        if (is24HourMode) {
            // The split is halfway between the rings, at 0.675 of radius(); with radius 190 that
            // is about 128 pixels.
            boolean inner = Math.hypot(dx, dy) < radius() * (OUTER_RING + INNER_RING) / 2;
            if (inner) {
                // Inner position 0 is 0 and the others add 12; example: position 3 gives 15.
                return position == 0 ? 0 : position + 12;
            }
            // Outer position 0 is 12, so the outer ring reads 12 and 1 to 11.
            return position == 0 ? 12 : position;
        }
        // The current half is kept; example: position 0 gives 12 in PM and 0 in AM.
        return getIsCurrentlyAmOrPm() == PM ? position + 12 : position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            // Other actions, such as cancel, are not handled and are not reported.
            return false;
        }
        // Both down and move update the value, so dragging follows the finger continuously.
        int value = valueAt(event.getX(), event.getY());
        if (currentItemShowing == HOUR_INDEX) {
            hourOfDay = value;
        } else {
            minute = value;
        }
        invalidate();
        if (listener != null) {
            // Every down, move and up is reported; autoAdvance is true only for an up while hours
            // are showing.
            listener.onValueSelected(currentItemShowing, value,
                    action == MotionEvent.ACTION_UP && currentItemShowing == HOUR_INDEX);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        canvas.drawCircle(cx, cy, radius, facePaint);

        // The hand points at the selected value, on its ring.
        int selected;
        float selectedRing = OUTER_RING;
        double selectedAngle;
        if (currentItemShowing == MINUTE_INDEX) {
            selected = minute;
            // Six degrees per minute; example: minute 15 is at 90 degrees.
            selectedAngle = minute * 6;
        } else {
            selected = hourOfDay;
            // Example: 15 % 12 = 3, so 90 degrees.
            selectedAngle = (hourOfDay % 12) * 30;
            // Hours 0 and 13 to 23 go on the inner ring, the same split valueAt applies.
            if (is24HourMode && (hourOfDay == 0 || hourOfDay > 12)) {
                selectedRing = INNER_RING;
            }
        }
        // Label size is 14% of the radius; the bubble at the hand's tip uses the same radius so it
        // covers the selected label.
        float textSize = radius * 0.14f;
        float handX = cx + (float) Math.sin(Math.toRadians(selectedAngle)) * radius * selectedRing;
        float handY = cy - (float) Math.cos(Math.toRadians(selectedAngle)) * radius * selectedRing;
        // The selector paint's stroke width gives the line its thickness; circles drawn with it
        // are filled, since its style stays at the default.
        canvas.drawLine(cx, cy, handX, handY, selectorPaint);
        canvas.drawCircle(cx, cy, 3 * density, selectorPaint);
        canvas.drawCircle(handX, handY, textSize, selectorPaint);

        for (int position = 0; position < 12; position++) {
            if (currentItemShowing == MINUTE_INDEX) {
                // Minute labels every five minutes; example: position 1 shows "05" and highlights
                // only when the minute is exactly 5.
                drawNumber(canvas, position * 5, "%02d", position, OUTER_RING, selected, textSize);
            } else {
                int outer = position == 0 ? 12 : position;
                if (is24HourMode) {
                    drawNumber(canvas, outer, "%d", position, OUTER_RING, selected, textSize);
                    int inner = position == 0 ? 0 : position + 12;
                    // Inner hours are drawn smaller, at 0.8 of the outer size.
                    drawNumber(canvas, inner, "%02d", position, INNER_RING, selected,
                            textSize * 0.8f);
                } else {
                    // The label reads 1 to 12, but selection is compared against the hour in the
                    // current half; example: in PM, position 3 highlights when hourOfDay is 15.
                    int hour = getIsCurrentlyAmOrPm() == PM ? position + 12 : position;
                    textPaint.setColor(hour == selected ? COLOR_TEXT_SELECTED : COLOR_TEXT);
                    drawText(canvas, String.valueOf(outer), position, OUTER_RING, textSize);
                }
            }
        }
    }

    private void drawNumber(Canvas canvas, int value, String format, int position, float ring,
                            int selected, float textSize) {
        textPaint.setColor(value == selected ? COLOR_TEXT_SELECTED : COLOR_TEXT);
        // Locale.US keeps the digits ASCII whatever the device locale.
        drawText(canvas, String.format(Locale.US, format, value), position, ring,
                textSize);
    }

    private void drawText(Canvas canvas, String text, int position, float ring, float textSize) {
        float radius = radius() * ring;
        // Same 30-degree step and clockwise-from-12 direction as valueAt, so labels sit where
        // touches resolve.
        double angle = Math.toRadians(position * 30);
        float x = getWidth() / 2f + (float) Math.sin(angle) * radius;
        float y = getHeight() / 2f - (float) Math.cos(angle) * radius;
        // Set on every call, because the two rings are drawn at different sizes.
        textPaint.setTextSize(textSize);
        // Centre the text vertically on its point.
        canvas.drawText(text, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
