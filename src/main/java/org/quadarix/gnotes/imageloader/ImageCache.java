/*
 * Resolves disk cache directories and holds a fragment type that survives configuration changes.
 * getDiskCacheFile returns only a path and does not create the directory.
 */
package org.quadarix.gnotes.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import java.io.File;

public final class ImageCache {

	public static File getDiskCacheFile(Context context,
										String cacheDir) {

		File cacheFile = null;
		// External storage is chosen when it is mounted or not removable; for example, "thumbs"
		// gives <external cache>/thumbs. The result is null if the chosen base directory is null,
		// with no fallback to internal storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				!Environment.isExternalStorageRemovable()) {
			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir != null) {
				cacheFile = new File(externalCacheDir.getPath() + File.separator + cacheDir);
			}
		} else {
			File cacheDirectory = context.getCacheDir();
			if (cacheDirectory != null) {
				cacheFile = new File(cacheDirectory.getPath() + File.separator + cacheDir);
			}
		}

		return cacheFile;
	}

	// The compress format of a cache bitmap
	private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

	/**
	 * setRetainInstance keeps this instance across configuration changes instead of recreating it.
	 */
	public static class RetainFragment extends Fragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Make sure this Fragment is retained over a configuration change
			setRetainInstance(true);
		}

	}
}
