/*
 * Two paths are drawn: gesturePath holds the finished strokes of the current gesture and
 * strokePath the stroke under the finger. Each lifted finger turns the recorded points into a
 * GestureStroke, adds it to the gesture and restarts a delayed runnable. A new touch cancels that
 * runnable, so only a pause with no touch lets it deliver the gesture and wipe both the gesture
 * and its drawing.
 */
package org.quadarix.widget;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Writing pad of the handwriting screen. Each finger stroke is recorded as a gesture stroke;
 * strokes that follow each other within a short pause belong to one gesture (one written word or
 * letter), which is handed to the listener when the pause runs out, and the pad is then cleared.
 */
public class HandWritingView extends View {

    public interface OnGesturePerformedListener {
        void onGesturePerformed(HandWritingView view, Gesture gesture);
    }

    /**
     * How long the pad waits after the last stroke before the gesture counts as finished.
     */
    static final long GESTURE_PAUSE_MS = 800;
    private static final float STROKE_WIDTH_DP = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path gesturePath = new Path();
    private final Path strokePath = new Path();
    /**
     * Null while no finger is down; the move and up cases refuse events when it is null.
     */
    private ArrayList<GesturePoint> strokePoints;
    /**
     * Collects strokes until performGesture runs, and is null between gestures.
     */
    private Gesture gesture;
    private OnGesturePerformedListener listener;

    private final Runnable performGesture = new Runnable() {
        @Override
        public void run() {
            Gesture performed = gesture;
            // The field is cleared first, so the next stroke starts a new gesture and the
            // delivered one is not added to afterwards.
            gesture = null;
            gesturePath.reset();
            invalidate();
            // A run with no listener still clears the pad, and the gesture is then lost.
            if (performed != null && listener != null) {
                listener.onGesturePerformed(HandWritingView.this, performed);
            }
        }
    };

    public HandWritingView(Context context) {
        this(context, null);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // With density 2 the line is 12 pixels wide.
        paint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.BLACK);
    }

    public void setOnGesturePerformedListener(OnGesturePerformedListener listener) {
        this.listener = listener;
    }

    public void setGestureColor(int color) {
        // Recolours every stroke on the pad, finished ones included, since all of them share one
        // paint.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(gesturePath, paint);
        canvas.drawPath(strokePath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke started within the pause continues the same gesture.
                removeCallbacks(performGesture);
                strokePoints = new ArrayList<GesturePoint>();
                strokePath.reset();
                strokePath.moveTo(x, y);
                // The down point is stored as the first point, so addPoint always has a last point
                // to compare with.
                strokePoints.add(new GesturePoint(x, y, event.getEventTime()));
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokePoints == null) {
                    return false;
                }
                // Batched historical points keep their own times, which preserves the timing of
                // the stroke.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i),
                            event.getHistoricalEventTime(i));
                }
                addPoint(x, y, event.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
                if (strokePoints == null) {
                    return false;
                }
                // addPoint skips the up point when it repeats the last point.
                addPoint(x, y, event.getEventTime());
                // A tap gives a one-point stroke; a second point makes it a dot that has a size.
                if (strokePoints.size() == 1) {
                    strokePoints.add(new GesturePoint(x + 1, y + 1, event.getEventTime()));
                }
                GestureStroke stroke = new GestureStroke(strokePoints);
                strokePoints = null;
                strokePath.reset();
                // The first stroke after a pause starts a new gesture; later strokes within the
                // pause join it.
                if (gesture == null) {
                    gesture = new Gesture();
                }
                gesture.addStroke(stroke);
                // gesturePath keeps the finished stroke on screen now that strokePath has been
                // reset.
                gesturePath.addPath(stroke.getPath());
                // Each lifted finger restarts the wait: 800 ms after the last stroke, with no new
                // touch, the gesture is delivered.
                postDelayed(performGesture, GESTURE_PAUSE_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                strokePoints = null;
                strokePath.reset();
                // The cancelled stroke is dropped, but earlier strokes are still delivered after
                // the pause; with no strokes, nothing is scheduled.
                if (gesture != null) {
                    postDelayed(performGesture, GESTURE_PAUSE_MS);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y, long time) {
        GesturePoint last = strokePoints.get(strokePoints.size() - 1);
        // Repeated coordinates are skipped, so a finger resting still adds no points.
        if (last.x == x && last.y == y) {
            return;
        }
        strokePath.lineTo(x, y);
        strokePoints.add(new GesturePoint(x, y, time));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending delivery, so the listener is not called for a view that has left its
        // window.
        removeCallbacks(performGesture);
        super.onDetachedFromWindow();
    }
}
