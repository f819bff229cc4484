/*
 * Opens a single-choice dialog for the image sync size, using the stored value and the sbj values
 * array. SyncImageSizeCallback decides whether the choice is saved.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.dialog.SingleChoiceDialog;
import org.quadarix.gnotes.preference.PreferenceStore;

final class SyncImageSizeClickListener implements Preference.OnPreferenceClickListener {
	SyncImageSizeClickListener(GNotesPreferencesSubSync owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onPreferenceClick(Preference arg0) {
		SingleChoiceDialog dialog = new SingleChoiceDialog();
		dialog.setTitle(owner.getString(R.string.sync_image_size_title));
		// This dialog shares its labels array and dialog tag with the email size dialog but uses a
		// different values array.
		dialog.setSelectedValue("" + PreferenceStore.getInstance().getImageSizeSbj());
		dialog.setOptions(owner.getResources().getStringArray(R.array.sync_image_size_entries), owner.getResources().getStringArray(R.array.sync_image_size_values_sbj));
		dialog.setListener(new SyncImageSizeCallback(this));
		dialog.show(owner.getFragmentManager(), "OptionItemSelectDialog");
		return true;
	}

	final GNotesPreferencesSubSync owner;
}
