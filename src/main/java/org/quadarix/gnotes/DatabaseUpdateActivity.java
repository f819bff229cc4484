/*
 * Shows a dialog-themed screen that reads the previous database version stored under
 * "db_oldversion" (default 1) and starts DatabaseUpgradeTask with it. The theme is set before
 * super.onCreate so it takes effect.
 */
package org.quadarix.gnotes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.util.ThemeHelper;

public class DatabaseUpdateActivity extends BaseAcitivity {

    GNotesApplication application;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = (GNotesApplication) getApplication();
        ThemeHelper.applyDialogTheme(this);
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int oldver = preferences.getInt("db_oldversion", 1);
        new DatabaseUpgradeTask(this, this, oldver).execute();
    }
}
