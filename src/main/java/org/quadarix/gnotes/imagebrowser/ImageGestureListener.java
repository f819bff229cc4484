/*
 * Turns taps and double taps on a TouchImageView into actions. A single tap notifies the view's
 * change listener. A double tap starts an animated zoom on a background thread through
 * ImageZoomAnimator. Dragging and pinching are handled by ImageTouchListener instead.
 */
package org.quadarix.gnotes.imagebrowser;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The values 1 and 2 must match the direction codes ImageZoomAnimator tests for zoom in and
     * zoom out.
     */
    private final int zoomInMode;
    private final int zoomOutMode;
    final TouchImageView imageView;
    /**
     * Pivot for zoom animations. It is only updated when zooming in, so a zoom out reuses the
     * point of the last zoom in.
     */
    PointF doubleTapPoint;

    ImageGestureListener(TouchImageView view) {
        this.doubleTapPoint = new PointF();
        this.zoomInMode = 1;
        this.zoomOutMode = 2;
        this.imageView = view;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distX, float distY) {
        // Returning true consumes scrolls here, because ImageTouchListener already pans the matrix
        // itself.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (imageView.changeListener != null) {
        	imageView.changeListener.onUpdate();
        }
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (imageView.stateListener != null) {
        	SingleTapListener listener = imageView.stateListener;
        }
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        float scale = TouchImageView.getScale(imageView);
        // Any scale above the fitted one counts as zoomed in, so the double tap goes back toward
        // the fit. At or below the fit, it zooms in around the tapped point.
        if (scale > imageView.fitScale) {
            animateZoom(zoomOutMode);
        } else {
            doubleTapPoint.set(
                event.getX(), event.getY());
            animateZoom(zoomInMode);
        }
        return true;
    }

    private void animateZoom(int mode) {
        float currentScale = imageView.getCurrentScale(imageView.imageMatrix);
        // The animator sleeps between frames, so it runs on its own thread and posts each frame to
        // the view's handler.
        new Thread(new ImageZoomAnimator(this, mode, currentScale)).start();
    }
}
