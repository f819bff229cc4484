/*
 * Handles a tap on a share row: it marks the fragment inactive, dismisses the dialog, then reports
 * ShareType.values()[position] to the host activity. That activity must implement
 * ShareTypeListener or the cast throws.
 */
package org.quadarix.gnotes.send;

import android.view.View;
import android.widget.AdapterView;

import org.quadarix.widget.GNotesDialog;

final class ShareTypeItemClickListener implements AdapterView.OnItemClickListener {
	final SendDialogFragment fragment;
	final GNotesDialog dialog;

	ShareTypeItemClickListener(SendDialogFragment fragment, GNotesDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.active = false;
		dialog.dismiss();
		((ShareTypeListener) fragment.activity).onShareTypeSelected(ShareType.values()[position]);
	}
}
