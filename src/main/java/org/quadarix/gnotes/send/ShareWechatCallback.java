/*
 * Renders the note with false, as the Moments share does. If a bitmap results, it goes to
 * WeChatImageSharer with two empty strings and false as the last argument.
 */
package org.quadarix.gnotes.send;

import android.app.Activity;
import android.graphics.Bitmap;

import org.quadarix.gnotes.dialog.BackgroundTask;
import org.quadarix.gnotes.send.image.WeChatImageSharer;

final class ShareWechatCallback implements BackgroundTask {
	final ShareHelper helper;
	final ShareData data;
	final Activity activity;

	ShareWechatCallback(ShareHelper helper, ShareData data, Activity activity) {
		this.helper = helper;
		this.data = data;
		this.activity = activity;
	}

	@Override
	public void execute() {
		ShareImageRenderer renderer = ShareImageRenderer.create();
		Bitmap bitmap = renderer.renderNote(data, false);
		if (bitmap != null) {
			new WeChatImageSharer(activity).shareImage("", "", bitmap, false);
		}
	}
}
