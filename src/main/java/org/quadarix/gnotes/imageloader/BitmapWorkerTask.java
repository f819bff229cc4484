/*
 * Image load task whose result ResultHandler delivers. onPostExecute drops the drawable if the
 * task was cancelled or the worker is paused. It also drops it if the ImageView now points to
 * another task; otherwise it sets the image in the way the view type expects. onCancelled wakes
 * threads waiting on the worker's shared data lock.
 */
package org.quadarix.gnotes.imageloader;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;

import org.quadarix.gnotes.imagebrowser.TouchImageView;
import org.quadarix.gnotes.imagebrowser.callback.Callback;

final class BitmapWorkerTask extends ImageTask {
	private WeakReference<ImageView> imageViewReference;
	public Callback<?> callback;
	ImageWorker imageWorker;
	private ImageView.ScaleType scaleType;

	@Override
	protected final void onPostExecute(Object bitmapDrawable) {

		BitmapDrawable value = (BitmapDrawable) bitmapDrawable;
		boolean isCancelled = isCancelled() || imageWorker.pauseWork;
		if (isCancelled) {
			value = null;
		}

		// The view is held weakly and may be gone. A view reused for another image carries a
		// different task in its drawable, and comparing with this keeps a stale bitmap out of it.
		ImageView imageView = imageViewReference.get();
		BitmapWorkerTask bitmapWorkerTask = ImageWorker.getBitmapWorkerTask(imageView);
		if (this != bitmapWorkerTask) {
			imageView = null;
		}

		if ((value != null) && (imageView != null)) {
			imageView.setScaleType(scaleType);
			// RoundedImageView takes the drawable directly and TouchImageView takes the raw
			// bitmap. Only other views get the fade, from a transparent ColorDrawable to the
			// bitmap over 200 ms.
			if (imageView instanceof RoundedImageView) {
				imageView.setImageDrawable(value);
			} else if (imageView instanceof TouchImageView) {
				TouchImageView touchImageView = (TouchImageView) imageView;
				touchImageView.setBitmap(value.getBitmap());
			} else if (imageWorker.fadeIn) {
				final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
						new ColorDrawable(0), value});

				imageView.setImageDrawable(td);
				td.startTransition(200);
			} else {
				imageView.setImageDrawable(value);
			}
		}
	}

	@Override
	protected final void onCancelled(Object bitmapDrawable) {
		super.onCancelled((BitmapDrawable) bitmapDrawable);
		// Wakes every thread waiting on imageWorker.data so it can re-check the cancelled or
		// paused state.
		synchronized (imageWorker.data) {
			imageWorker.data.notifyAll();
		}
	}
}
