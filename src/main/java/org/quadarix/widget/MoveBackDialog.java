/*
 * Builds a dialog with a cancel button and a button that opens this app's page in the system
 * settings.
 */
package org.quadarix.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.CommonUtils;

/**
 * Tells the user that reminders are unreliable while the app is installed on the SD card, and
 * opens the app's system settings page, where it can be moved back to the phone.
 */
public final class MoveBackDialog extends GNotesDialog {

    public MoveBackDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.move_back_title);
        setMessage(R.string.move_back_message);
        setNegativeButton(android.R.string.cancel, null);
        setPositiveButton(R.string.move_back_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts builds a package URI naming this app, which tells the app-details
                // settings action which app to show.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                CommonUtils.startActivitySafely(activity, intent, R.string.move_back_no_settings);
                // Dismissal follows the start call unconditionally, whether or not the settings
                // page opened.
                dismiss();
            }
        });
    }
}
