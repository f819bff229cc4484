/*
 * Opens a single-choice dialog for the email image size, with the stored size preselected. Its
 * labels and email values arrays come from resources. SyncEmailImageSizeCallback saves the choice.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.dialog.SingleChoiceDialog;
import org.quadarix.gnotes.preference.PreferenceStore;

final class SyncEmailImageSizeClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference arg0) {
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        dialog.setTitle(owner.getString(R.string.sync_image_size_title));
        // The stored size is passed as a string, the same form as the entries of the values array.
        dialog.setSelectedValue("" + PreferenceStore.getInstance().getImageSize());
        dialog.setOptions(owner.getResources().getStringArray(R.array.sync_image_size_entries), owner.getResources().getStringArray(R.array.sync_image_size_values_email));
        dialog.setListener(new SyncEmailImageSizeCallback(this));
        dialog.show(owner.getFragmentManager(), "OptionItemSelectDialog");
        return true;
    }

    SyncEmailImageSizeClickListener(GNotesPreferencesSubSync owner) {
        this.owner = owner;
    }

    final GNotesPreferencesSubSync owner;
}
