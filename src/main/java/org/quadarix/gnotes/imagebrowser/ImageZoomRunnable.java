/*
 * Animates the scale from zoomPercent upward over 28 frames on a worker thread. Each frame resets
 * imageMatrix to savedMatrix, scales it around the view's midPoint, and posts it to the view's
 * handler. The last frame posts a refit. isFitted stays false while the animation runs, which
 * blocks touch handling.
 */
package org.quadarix.gnotes.imagebrowser;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import org.quadarix.gnotes.util.CommonUtils;

final class ImageZoomRunnable implements Runnable {
    final TouchImageView imageView;
    final float zoomPercent;

    ImageZoomRunnable(TouchImageView view, float percent) {
        this.imageView = view;
        this.zoomPercent = percent;
    }

    @Override
    public final synchronized void run() {
    	imageView.isFitted = false;
        Interpolator accelerator = new LinearInterpolator();

        float dScale =
            Math.abs(imageView.fitScale
                - this.zoomPercent);

        final int totalFrames = 28;
        float currentScale = imageView.getCurrentScale(imageView.savedMatrix);

        for (int frameNum = 1; frameNum <= totalFrames; frameNum++) {
            // The step grows linearly from zoomPercent. For example, with zoomPercent 0.5 and
            // fitScale 1, dScale is 0.5 and frame 28 reaches 1.0. A start above fitScale also
            // moves upward, by the same distance.
            float newScale = this.zoomPercent
                + accelerator
                    .getInterpolation((dScale / (float) totalFrames) * frameNum);

            float finalScale = newScale / currentScale;
            imageView.imageMatrix.set(imageView.savedMatrix);
            if (!imageView.isSwapped) {
            	imageView.imageMatrix.postScale(
                	finalScale, finalScale, imageView.midPoint.x,
                	imageView.midPoint.y);
            } else {
            	imageView.imageMatrix.postScale(
                	finalScale, finalScale, imageView.midPoint.y,
                	imageView.midPoint.x);
            }
            // Every frame except the last only applies the matrix; the final message refits the
            // image.
            imageView.handler.sendEmptyMessage(
                frameNum == totalFrames
                    ? 1
                    : 0);
            CommonUtils.sleepBriefly();
        }

        imageView.isFitted = true;
    }
}
