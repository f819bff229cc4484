/*
 * Shows the ways to share a note and passes the picked one to the host activity. Text and image
 * are always offered. WeChat and Moments are added when the locale is simplified Chinese, or when
 * the account is Suibiji and WeChat is installed. Rows are drawn by ShareTypeBinder and taps are
 * handled by ShareTypeItemClickListener, both keyed by list position.
 */
package org.quadarix.gnotes.send;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.widget.GNotesDialog;

public class SendDialogFragment extends DialogFragment {

	/**
	 * Cleared by the item click listener just before the dialog is dismissed.
	 */
	boolean active = true;
	Activity activity;

	/**
	 * Both arrays are indexed by list position, so their order must match the order in which
	 * onCreateDialog adds options.
	 */
	static int[] iconIds = new int[] { R.string.ic_svg_share_text,
			R.string.ic_svg_share_image, R.string.ic_svg_wechat,
			R.string.ic_svg_wechat_circle };

	static int[] labelIds = new int[] { R.string.send_by_text,
			R.string.send_by_pic, R.string.send_to_wechat,
			R.string.send_to_moments };

	public static SendDialogFragment newInstance() {
		return new SendDialogFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept so the click listener can hand the selection to the activity.
		this.activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<ShareType> options = new ArrayList<ShareType>();
		options.add(ShareType.AS_TEXT);
		options.add(ShareType.AS_IMAGE);

		boolean showMoments = false;
		if (SystemUtils.isSimplifiedChinese() || (GNotesApplication.getInstance().getAccount().isSuibiji() && GNotesApplication.getInstance().getAccount().isWechatInstalled())) {
			showMoments = true;
		}
		if (showMoments) {
			options.add(ShareType.WECHAT);
			options.add(ShareType.MOMENTS);
		}

		GNotesDialog dialog = new GNotesDialog(getContext());
		ListView listView = (ListView) dialog.findViewById(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new BaseListAdapter(
				getContext(), options, R.layout.dialog_send_type_item,
				new ShareTypeBinder(this)));
		listView.setOnItemClickListener(new ShareTypeItemClickListener(this, dialog));
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
