package org.quadarix.widget;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;

import org.quadarix.gnotes.prefs.AppPreferences;

/**
 * The app lock's pattern and passcode state. The pattern is kept in the file "gesture.key" next to the app's
 * files directory (the path the backups copy), and whether the pattern lock is on is the default
 * preference "lock_pattern_enabled".
 */
public class LockPatternUtils {

    private final Context context;

    public LockPatternUtils(Context context) {
        this.context = context;
    }

    /** On only when it is switched on and a pattern has been saved. */
    public boolean isLockPatternEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("lock_pattern_enabled", false) && savedPatternExists();
    }

    /** On when a passcode has been saved. */
    public boolean isLockPasscodeEnabled() {
        return !TextUtils.isEmpty(AppPreferences.getInstance().getLockPasscode());
    }

    private boolean savedPatternExists() {
        File file = new File(context.getFilesDir().getAbsolutePath() + "gesture.key");
        return file.length() > 0;
    }
}
