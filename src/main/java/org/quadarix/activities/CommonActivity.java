/*
 * Adds app-lock handling to the base screen. On resume it asks AppLock to lock if the timeout has
 * passed, and on pause it refreshes the lock time. Both steps are skipped while a database update
 * is pending, and resume also skips when the theme is dirty.
 */
package org.quadarix.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.util.ThemeHelper;

public class CommonActivity extends BaseAcitivity {

    protected boolean needsDbUpdate;
    // when set, the next resume does not trigger the lock check
    protected boolean skipNextResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells us if a db update is needed.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(CommonActivity.this);
        // Read once per creation, defaulting to false. A later change to the preference is not
        // seen until the screen is created again.
        needsDbUpdate = pref.getBoolean("need_db_update",
                false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This early return leaves skipNextResume untouched, so a pending skip carries over to the
        // next resume that reaches the check.
        if (needsDbUpdate || ThemeHelper.themeDirty) {
            return;
        }

        if (skipNextResume) {
            // Cleared here so only one resume bypasses the lock check.
            skipNextResume = false;
        } else {
            AppLock.getInstance().lockIfTimedOut(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (needsDbUpdate) {
            return;
        }
        // Skipped while a database update is pending, matching the early return in onResume.
        AppLock.getInstance().refreshLockTime();
    }
}
