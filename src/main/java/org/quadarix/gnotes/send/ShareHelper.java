/*
 * Starts sharing a note in one of four ways. Text sharing builds the send intent right here. The
 * image, WeChat and Moments ways each pass a callback to WaitDialogHelper, and that callback
 * renders the note to a bitmap. One lazily created instance is shared.
 */
package org.quadarix.gnotes.send;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.dialog.WaitDialogHelper;
import org.quadarix.gnotes.opener.MimeTypes;

public final class ShareHelper {

	private static ShareHelper instance;

	public static ShareHelper getInstance() {
		if (instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}

	public void share(Activity activity, ShareType type, ShareData data) {
		switch (type) {
		case AS_TEXT: {
			// A note with no text and no attachments only shows a toast.
			if (data.isEmpty()) {
				Toast.makeText(activity, R.string.not_send_empty_note, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("*/*"); //$NON-NLS-1$

				List<Attachment2> attachs = data.getAttachments();
				String text = data.getText();

				if (!attachs.isEmpty()) {
					if (attachs.size() == 1) {
						File file = new File(attachs.get(0).localPath);
						intent.setType(MimeTypes.fromFileName(file.getName()));
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					} else {
						ArrayList<Uri> filesToSend = new ArrayList<Uri>();
						for (Attachment2 ai : attachs) {
							Uri u = Uri.fromFile(new File(ai.localPath));
							AppLog.debug("Send Notes", "uri = " + u); //$NON-NLS-1$ //$NON-NLS-2$
							filesToSend.add(u);
						}
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
					}

					// Any text is sent along with the files, under both EXTRA_TEXT and "sms_body".
					if (!TextUtils.isEmpty(text)) {
						intent.putExtra(Intent.EXTRA_TEXT, text);
						intent.putExtra("sms_body", text); //$NON-NLS-1$
					}

					activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_to)));
				}

				else if (!TextUtils.isEmpty(text)) {
					// This branch runs only when there are no attachments. Since isEmpty was
					// false, the text is then non-empty, so one of the two branches always opens a
					// chooser.
					intent.setType("text/plain"); //$NON-NLS-1$
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.putExtra("sms_body", text); //$NON-NLS-1$
					activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_to)));
				}
			}
			break;
		}
		case AS_IMAGE:
			WaitDialogHelper.getInstance().runWithWaitDialog(activity,
					new ShareImageCallback(this, data, activity));
			break;
		case WECHAT:
			WaitDialogHelper.getInstance().runWithWaitDialog(activity,
					new ShareWechatCallback(this, data, activity));
			break;
		case MOMENTS:
			WaitDialogHelper.getInstance().runWithWaitDialog(
					activity, new ShareMomentsCallback(this, data, activity));
			break;
		}
	}
}
