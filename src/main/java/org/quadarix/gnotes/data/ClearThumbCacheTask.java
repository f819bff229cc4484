/*
 * Background task that deletes the whole "thumbs" directory tree returned by
 * ImageCache.getDiskCacheFile. doInBackground runs clearThumbCache, which logs an IOException
 * instead of throwing it.
 */
package org.quadarix.gnotes.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.imageloader.ImageCache;

final class ClearThumbCacheTask extends SimpleAsyncTask {
	private Context context;
    final GNotesDatabaseHelper dbHelper;

    @Override
    protected Object doInBackground() {
        return clearThumbCache();
    }

	ClearThumbCacheTask(GNotesDatabaseHelper dbHelper,
                        Context context) {
		super();
        this.dbHelper = dbHelper;
        this.context = context;
	}

	private Integer clearThumbCache() {
		try {
			File thumbCacheFile = ImageCache.getDiskCacheFile(context, "thumbs");
			// The path is null when no cache base directory is available, and it may not exist
			// yet. Deletion is skipped in both cases.
			if (thumbCacheFile != null && thumbCacheFile.exists()) {
                org.apache.commons.io.FileUtils.deleteDirectory(thumbCacheFile);
				AppLog.debug("GNotesDBHelper", "clear.....23dir");
			}
		} catch (IOException e) {
			AppLog.error("GNotesDBHelper ClearV23Cache", e.toString(), e);
		}
		// The task has no result to report.
		return null;
	}
}
