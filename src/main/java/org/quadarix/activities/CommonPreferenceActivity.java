/*
 * Sets up every settings screen: applies the theme, builds the window and toolbar, and reads once
 * whether a database update is pending. That flag, with the theme's pending-change flag, decides
 * on resume whether the lock timeout is checked, and the flag alone decides on pause whether the
 * lock time is refreshed.
 */
package org.quadarix.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.actionbar.PreferenceBar;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.util.ThemeHelper;

/**
 * Base of the settings screens: the current theme, a toolbar (preferenceBar) above the preference
 * list, and the same app-lock timeout check on resume as CommonActivity.
 */
public class CommonPreferenceActivity extends AppCompatPreferenceActivity {

    public GNotesApplication application;
    protected PreferenceBar preferenceBar;
    private boolean needsDbUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = (GNotesApplication) getApplication();
        // Applied before super.onCreate so the window and every inflated view use the chosen
        // theme.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_preference);
        preferenceBar = new PreferenceBar(this);
        // Read once here; a change to the stored flag while the screen is open is not seen until
        // the screen is created again.
        needsDbUpdate = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("need_db_update", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in CommonActivity: no lock check while a database update or theme change is pending.
        if (needsDbUpdate || ThemeHelper.themeDirty) {
            return;
        }
        AppLock.getInstance().lockIfTimedOut(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (needsDbUpdate) {
            return;
        }
        AppLock.getInstance().refreshLockTime();
    }
}
