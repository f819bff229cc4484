package org.quadarix.gnotes.imageloader;

import java.lang.ref.WeakReference;

import org.quadarix.widget.roundimage.RoundedDrawable;

/**
 * Rounded placeholder that links a view to its loading task through a weak reference.
 */
final class RoundedAsyncDrawable extends RoundedDrawable {
	private WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	public final BitmapWorkerTask getBitmapWorkerTask() {
		return bitmapWorkerTaskReference.get();
	}

	protected RoundedAsyncDrawable() {
		// Starts with no bitmap.
		super(null);
	}
}
