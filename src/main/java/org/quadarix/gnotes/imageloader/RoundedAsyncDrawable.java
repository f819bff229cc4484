/*
 * Rounded counterpart of AsyncDrawable: a RoundedDrawable with a weak link to its worker task that
 * ImageWorker reads. The constructor gives the superclass a null bitmap.
 */
package org.quadarix.gnotes.imageloader;

import com.makeramen.roundedimageview.RoundedDrawable;

import java.lang.ref.WeakReference;

final class RoundedAsyncDrawable extends RoundedDrawable {
	private WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	public final BitmapWorkerTask getBitmapWorkerTask() {
		return bitmapWorkerTaskReference == null ? null : bitmapWorkerTaskReference.get();
	}

	protected RoundedAsyncDrawable() {
		super(null);
	}
}
