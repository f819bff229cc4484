/*
 * Sync options screen that keeps one of two image-size rows and one of two sync checkboxes,
 * removing the other of each pair. The image-size row depends on whether the account has a sync
 * account, and the checkbox depends on isSubscriptionExpired. Listeners are attached before the
 * removals, so a removed row's listener is never reached.
 */
package org.quadarix.gnotes;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import org.quadarix.activities.CommonPreferenceActivity;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.preference.PreferenceStore;

public class GNotesPreferencesSubSync extends CommonPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.gnotes_preferences_sync);

        PreferenceScreen imageSizeSbj = (PreferenceScreen) findPreference("image_size_sbj");
        PreferenceScreen imageSizeBody = (PreferenceScreen) findPreference("image_size");

        imageSizeSbj.setOnPreferenceClickListener(new SyncImageSizeClickListener(this));
        imageSizeBody
                .setOnPreferenceClickListener(new SyncEmailImageSizeClickListener(this));

        // With a sync account, "image_size" stays and "image_size_sbj" goes; otherwise the
        // reverse.
        if (GNotesApplication.getInstance().getAccount().hasSyncAccount()) {
            getPreferenceScreen().removePreference(findPreference("image_size_sbj"));
        } else {
            getPreferenceScreen().removePreference(findPreference("image_size"));
        }

        CheckBoxPreference syncManual = (CheckBoxPreference) findPreference("prefkey_sync_manually");
        CheckBoxPreference syncAuto = (CheckBoxPreference) findPreference("prefkey_sync_auto");

        // When expired, the manual checkbox stays and shows the stored manual-sync flag. Otherwise
        // the auto checkbox stays and always opens unchecked, since no stored value is read for
        // it.
        if (ProState.getInstance().isSubscriptionExpired()) {
            getPreferenceScreen().removePreference(syncAuto);
            syncManual.setChecked(PreferenceStore.getInstance().isSyncManually());
            syncManual.setOnPreferenceClickListener(new ManualSyncClickListener(this, syncManual));
        } else {
            getPreferenceScreen().removePreference(syncManual);
            syncAuto.setChecked(false);
            syncAuto.setOnPreferenceClickListener(new AutoSyncClickListener(this, syncAuto));
        }

        preferenceBar.setTitleText(getString(R.string.sync_options));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen; super still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
