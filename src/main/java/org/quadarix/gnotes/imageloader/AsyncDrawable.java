/*
 * Bitmap drawable holding a weak link to the task loading into it, which lets ImageWorker find
 * that task from an ImageView. The getter gives null when the link is unset or collected.
 */
package org.quadarix.gnotes.imageloader;

import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class AsyncDrawable extends BitmapDrawable {
	private WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	public final BitmapWorkerTask getBitmapWorkerTask() {
		return bitmapWorkerTaskReference == null ? null : bitmapWorkerTaskReference.get();
	}
}
