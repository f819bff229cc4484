/*
 * Animates a double-tap zoom over 28 frames on a worker thread. Each frame resets imageMatrix to
 * savedMatrix and scales it around the listener's doubleTapPoint, then posts a message to the
 * view's handler, which applies the matrix on the view's thread. isFitted is false for the whole
 * animation, so ImageTouchListener ignores touches until it ends.
 */
package org.quadarix.gnotes.imagebrowser;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import org.quadarix.gnotes.util.CommonUtils;

final class ImageZoomAnimator implements Runnable {
    final ImageGestureListener gestureListener;
    final int direction;
    final float startScale;

    ImageZoomAnimator(
            ImageGestureListener listener, int direction,
            float startScale) {
        this.gestureListener = listener;
        this.direction = direction;
        this.startScale = startScale;
    }

    @Override
    public final synchronized void run() {
        gestureListener.imageView.isFitted = false;
        Interpolator accelerator = new LinearInterpolator();

        // Zoom in (1) aims for twice the fitted scale; any other direction aims for the fitted
        // scale.
        float targetScale = this.direction == 1
                ? (gestureListener.imageView
                        .fitScale * 2f) : gestureListener.imageView.fitScale;
        float dScale = Math.abs(targetScale - this.startScale);

        final int totalFrames = 28;
        float currentScale =
            gestureListener.imageView.getCurrentScale(gestureListener.imageView.savedMatrix);

        for (int frameNum = 1; frameNum <= totalFrames; frameNum++) {
            // LinearInterpolator returns its input, so the step is frameNum*dScale/28. For
            // example, with fitScale 1 and startScale 1 zooming in, dScale is 1 and frame 14 gives
            // a new scale of 1.5.
            float interpolatedRatio =
                accelerator.getInterpolation(frameNum
                    * (dScale / (float) totalFrames));
            float newScale =
                this.startScale
                    + (this.direction == 1 ? interpolatedRatio
                        : -interpolatedRatio);

            // Dividing by the saved matrix's scale turns the absolute target into a factor on
            // savedMatrix. For example, a saved scale of 1 and a target of 1.5 gives a factor of
            // 1.5.
            float finalScale = newScale / currentScale;
            gestureListener.imageView.imageMatrix.set(gestureListener.imageView.savedMatrix);
            // When isSwapped is set, the pivot's x and y are exchanged.
            if (!gestureListener.imageView.isSwapped) {
            	gestureListener.imageView.imageMatrix.postScale(finalScale, finalScale,
            		gestureListener.doubleTapPoint.x,
            		gestureListener.doubleTapPoint.y);
            } else {
            	gestureListener.imageView.imageMatrix.postScale(finalScale, finalScale,
            		gestureListener.doubleTapPoint.y,
            		gestureListener.doubleTapPoint.x);
            }

            // The last frame of a zoom out asks the handler to refit, so the image ends exactly
            // fitted rather than wherever the arithmetic left it.
            if (this.direction == 2
                    && frameNum == totalFrames) {
            	gestureListener.imageView.handler.sendEmptyMessage(1);
            } else {
            	gestureListener.imageView.handler.sendEmptyMessage(0);
            }
            CommonUtils.sleepBriefly();
        }

        gestureListener.imageView.isFitted = true;
    }
}
