package org.quadarix.gnotes.theme;

import android.app.Activity;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.SystemUtils;

/**
 * Purple variant of LightTheme that overrides each style getter shown to return purple resources.
 * applyTheme picks one of three transparent inverse styles. On large screens the pad_land boolean
 * resource chooses between the tablet landscape style and the tablet style; other screens get the
 * phone style.
 */
public final class PurpleTheme extends LightTheme {

    public PurpleTheme() {
    }

    @Override
    public final int getDialogStyle() {
        return R.style.GNotesDialog_Purple;
    }

    @Override
    public final int getThemeStyle() {
        return R.style.Theme_GNotes_Purple_NoActionBar;
    }

    @Override
    public final int getInverseThemeStyle() {
        return R.style.Theme_GNotes_Purple_NoActionBar_Inverse;
    }

    @Override
    public final void applyTheme(Activity activity) {
        // Only the large-screen path reads pad_land; the phone style is the same in either
        // orientation.
        if (SystemUtils.isLargeScreen(activity)) {
            activity.setTheme(activity.getResources().getBoolean(R.bool.pad_land) ?
                    R.style.Theme_GNotes_Purple_NoActionBar_Inverse_Transparent_Tablet_Land :
                    R.style.Theme_GNotes_Purple_NoActionBar_Inverse_Transparent_Tablet);
        } else {
            activity.setTheme(R.style.Theme_GNotes_Purple_NoActionBar_Inverse_Transparent);
        }
    }

    @Override
    public final int getTransparentStyle() {
        return R.style.Theme_GNotes_Transparent_Purple;
    }

    @Override
    public final int getReminderStyle() {
        return R.style.Theme_GNotes_Reminder_Purple;
    }
}
