/*
 * Light theme on ThemeBase whose methods are left overridable, and BrownTheme and PurpleTheme
 * extend it. Each getter returns a light style resource. applyTheme sets a transparent inverse
 * style, choosing the tablet landscape or tablet variant on large screens by the pad_land boolean
 * resource, and the phone variant otherwise.
 */
package org.quadarix.gnotes.theme;

import android.app.Activity;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.SystemUtils;

public class LightTheme extends ThemeBase {
    public LightTheme() {
    }

    @Override
    public int getDialogStyle() {
        return R.style.GNotesDialog_Light;
    }

    @Override
    public int getThemeStyle() {
        return R.style.Theme_GNotes_Light_NoActionBar;
    }

    @Override
    public int getInverseThemeStyle() {
        return R.style.Theme_GNotes_Light_NoActionBar_Inverse;
    }

    @Override
    public void applyTheme(Activity activity) {
        if (SystemUtils.isLargeScreen(activity)) {
            activity.setTheme(activity.getResources().getBoolean(R.bool.pad_land) ?
                    R.style.Theme_GNotes_Light_NoActionBar_Inverse_Transparent_Tablet_Land :
                    R.style.Theme_GNotes_Light_NoActionBar_Inverse_Transparent_Tablet);
        } else {
            activity.setTheme(R.style.Theme_GNotes_Light_NoActionBar_Inverse_Transparent);
        }
    }

    @Override
    public int getTransparentStyle() {
        return R.style.Theme_GNotes_Transparent;
    }

    @Override
    public int getReminderStyle() {
        return R.style.Theme_GNotes_Reminder;
    }


}
