/*
 * Shared state for image loading, plus lookup of the task bound to an ImageView. If the view's
 * drawable is an AsyncDrawable or RoundedAsyncDrawable, it carries a weak link to its
 * BitmapWorkerTask. cancelWork uses that link to stop the task.
 */
package org.quadarix.gnotes.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.quadarix.gnotes.analytics.AppLog;

public abstract class ImageWorker {
	/**
	 * Lock object that BitmapWorkerTask.onCancelled notifies on.
	 */
	Object data;

	boolean pauseWork;
	boolean fadeIn;

	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel();
			if (AppLog.debugEnabled) {
				AppLog.debug("ImageWorker", "cancelWork - cancelled work for "
						+ bitmapWorkerTask.callback);
			}
		}
	}

	/**
	 * Returns null for a null view, for any other drawable type, or when the weak link was
	 * cleared.
	 */
	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			} else if (drawable instanceof RoundedAsyncDrawable) {
				RoundedAsyncDrawable asyncDrawable = (RoundedAsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}
}
