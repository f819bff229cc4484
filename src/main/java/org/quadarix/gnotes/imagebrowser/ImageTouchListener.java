/*
 * Drags and pinch-zooms a TouchImageView by editing its matrix. pendingMode is the state between
 * events: 0 means idle, 1 means dragging from startPoint, and 2 means pinching around midPoint.
 * Each gesture starts from savedMatrix, captured on finger down, so every move replaces the matrix
 * instead of adding to it. Events are ignored while isFitted is false, which the zoom animators
 * set during their animation.
 */
package org.quadarix.gnotes.imagebrowser;

import android.view.MotionEvent;
import android.view.View;

import org.quadarix.gnotes.analytics.AppLog;

final class ImageTouchListener implements View.OnTouchListener {
    final TouchImageView imageView;

    ImageTouchListener(TouchImageView view) {
        this.imageView = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent evt) {
        if (imageView.isFitted) {
            PointerEventWrapper event = PointerEventWrapper.obtain(evt);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Snapshot taken so that each MOVE can rebuild the matrix as saved state plus
                    // the total offset since the finger went down.
                    imageView.savedMatrix.set(imageView.imageMatrix);
                    imageView.startPoint.set(event.getX(), event.getY());
                    imageView.pendingMode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    imageView.baseScale = TouchImageView.getDistance(event);
                    AppLog.debug("Touch",
                            "oldDist=" + imageView.baseScale
                                    + " 10.0");
                    // Fingers closer than 10 px give too small a base for a ratio, so the pinch is
                    // not started and the mode stays as it was.
                    if (imageView.baseScale > 10.0) {
                        imageView.savedMatrix.set(imageView.imageMatrix);
                        TouchImageView.midPoint(imageView.midPoint, event);
                        imageView.pendingMode = 2;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    int xDiff = (int) Math.abs(event.getX()
                        - imageView.startPoint.x);
                    int yDiff = (int) Math.abs(event.getY()
                        - imageView.startPoint.y);
                    // A lift within 15 px of the start on both axes counts as a click. For
                    // example, starting at (100,100) and lifting at (110,90) is a click, but
                    // lifting at (116,100) is not.
                    if (xDiff < 15 && yDiff < 15) {
                    	imageView.performClick();
                    }
                    // falls through to reset the mode
                case MotionEvent.ACTION_POINTER_UP:
                    if (imageView.pendingMode == 2) {
                    	// Only a pinch hands the scale to restoreScale; a plain drag ends as it
                    	// is.
                    	TouchImageView.restoreScale(imageView);
                    }
                    imageView.pendingMode = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (imageView.pendingMode == 1) {
                        float scale = imageView.getCurrentScale(imageView.savedMatrix);
                        // Panning is allowed only when the image is larger than its fitted size,
                        // so a fitted image stays in place.
                        if (scale > imageView.fitScale) {
                            imageView.imageMatrix.set(imageView.savedMatrix);
                            float dx = event.getX() - imageView.startPoint.x;
                            float dy = event.getY() - imageView.startPoint.y;
                            dx = TouchImageView.limitDeltaX(imageView, dx);
                            dy = TouchImageView.limitDeltaY(imageView, dy);
                            imageView.imageMatrix.postTranslate(dx, dy);
                            imageView.midPoint.set(dx, dy);
                        }
                    } else if (imageView.pendingMode == 2) {
                        double newDist = TouchImageView.getDistance(event);
                        AppLog.debug("Touch", "newDist=" + newDist);
                        if (newDist > 10.0) {
                            imageView.imageMatrix.set(imageView.savedMatrix);
                            // The scale is relative to the pinch's starting distance. For example,
                            // a start of 100 px and a current distance of 150 px gives 1.5,
                            // applied around the midpoint to the saved matrix.
                            float scaling = (float) (newDist / imageView.baseScale);
                            imageView.imageMatrix.postScale(
                                scaling, scaling,
                                imageView.midPoint.x,
                                imageView.midPoint.y);
                        }
                    }
                    break;

                default:
        		break;
            }

            // Runs for every handled event, whether or not the matrix changed, and the raw event
            // is passed on so that taps and double taps reach ImageGestureListener.
            imageView.setImageMatrix(imageView.imageMatrix);
            imageView.gestureDetector.onTouchEvent(evt);
        }

        // All events are consumed, even those ignored during an animation.
        return true;
    }
}
