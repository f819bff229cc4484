/*
 * Renders the note to a bitmap in the background and saves it as a JPEG in pictures. It then
 * offers the file through a chooser to apps that accept image/jpeg. A null bitmap means nothing is
 * shared.
 */
package org.quadarix.gnotes.send;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.BackgroundTask;
import org.quadarix.gnotes.util.ImageUtils;

final class ShareImageCallback implements BackgroundTask {
	final ShareHelper helper;
	final ShareData data;
	final Activity activity;

	ShareImageCallback(ShareHelper helper, ShareData data, Activity activity) {
		this.helper = helper;
		this.data = data;
		this.activity = activity;
	}

	@Override
	public void execute() {
		ShareImageRenderer renderer = ShareImageRenderer.create();
		Bitmap bitmap = renderer.renderNote(data, true);
		if (bitmap != null) {
			File image = ImageUtils.saveToPictures(bitmap, "share_picture.jpg");
			// The bitmap is freed once saved, because only the file is sent from here on.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_to)));
		}
	}
}
