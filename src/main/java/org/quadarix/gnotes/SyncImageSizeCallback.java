/*
 * Decides whether the size picked in the dialog from SyncImageSizeClickListener is saved.
 */
package org.quadarix.gnotes;

import android.text.TextUtils;

import org.quadarix.gnotes.dialog.SingleChoiceListener;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;
import org.quadarix.gnotes.preference.PreferenceStore;

final class SyncImageSizeCallback implements SingleChoiceListener {
	SyncImageSizeCallback(SyncImageSizeClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onSelected(Object value, String text) {
		// Only a changed value is saved. For example, with 2 stored, picking "3" saves only if
		// requireFeature passes. Picking the stored value saves nothing and never reaches the
		// feature check.
		String newSize = (String) value;
		// value "3" is full-size image sync, which requires the feature check
		if (!TextUtils.equals(newSize, "" + PreferenceStore.getInstance().getImageSizeSbj()) && (!TextUtils.equals(newSize, "3") || ProDialogManager.getInstance().requireFeature(owner.owner, ProFeature.FULL_SIZE_IMAGE_SYNC)))
			PreferenceStore.getInstance().setImageSizeSbj(newSize);
	}

	final SyncImageSizeClickListener owner;
}
