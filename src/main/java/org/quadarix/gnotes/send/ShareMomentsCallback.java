/*
 * Renders the note with false, where the image share passes true. If a bitmap results, it goes to
 * WeChatImageSharer with two empty strings and true as the last argument, the only difference from
 * ShareWechatCallback.
 */
package org.quadarix.gnotes.send;

import android.app.Activity;
import android.graphics.Bitmap;

import org.quadarix.gnotes.dialog.BackgroundTask;
import org.quadarix.gnotes.send.image.WeChatImageSharer;

final class ShareMomentsCallback implements BackgroundTask {

	final ShareHelper helper;
	final ShareData data;
	final Activity activity;

	ShareMomentsCallback(ShareHelper helper, ShareData data, Activity activity) {
		this.helper = helper;
		this.data = data;
		this.activity = activity;
	}

	@Override
	public void execute() {
		ShareImageRenderer renderer = ShareImageRenderer.create();
		Bitmap bitmap = renderer.renderNote(data, false);
		if (bitmap != null) {
			new WeChatImageSharer(activity).shareImage("", "", bitmap, true);
		}
	}
}
