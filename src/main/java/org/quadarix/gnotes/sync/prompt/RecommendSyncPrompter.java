/*
 * Suggests signing in or syncing when the current account's last recorded successful sync lies far
 * enough back, as measured by DateTimeUtils.daysFromToday. The last success time is kept per
 * account in the default shared preferences. setUserChanged arms prompt for an account, and prompt
 * checks it once, shows a login dialog for local-mode accounts or a sync dialog otherwise, and
 * restarts the count. The caller's CallBack runs the actual sync or sign-in when the user
 * confirms.
 */
package org.quadarix.gnotes.sync.prompt;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.RecommendLoginDialog;
import org.quadarix.gnotes.dialog.RecommendLoginListener;
import org.quadarix.gnotes.dialog.RecommendSyncDialog;
import org.quadarix.gnotes.dialog.RecommendSyncListener;
import org.quadarix.gnotes.util.DateTimeUtils;

public class RecommendSyncPrompter {

    /**
     * Prefix of per-account keys; account 42 uses last_sync_success_time_42.
     */
    private static String LAST_SYNC_SUCCESS_TIME = "last_sync_success_time_";

    private static RecommendSyncPrompter staticInstance = null;

    private SharedPreferences settings;

    /**
     * Account ids for which the next prompt call may show a dialog.
     */
    private Set<Long> hasUserChanged = new HashSet<Long>();

    public static RecommendSyncPrompter getInstance() {
        if (staticInstance == null) {
            staticInstance = new RecommendSyncPrompter();
        }
        return staticInstance;
    }

    private RecommendSyncPrompter() {
        settings = PreferenceManager
                .getDefaultSharedPreferences(GNotesApplication.getInstance());
    }

    public void prompt(final AppCompatActivity activity, final CallBack back) {
        // Without a flag for the current account nothing happens; with one, all flags are cleared
        // so the check runs once.
        if (hasUserChanged.contains(GNotesApplication.getInstance().getAccountId())) {
            hasUserChanged.clear();
            int syncDiff = getOverDueSyncDiffDay();
            // A result of -5, for example, passes and shows 5 days in the sync message through
            // Math.abs.
            if (syncDiff <= -3) {// out of 3 days
                int diff = Math.abs(syncDiff);
                if (GNotesApplication.getInstance().getAccount().isLocalMode()) {
                    RecommendLoginDialog.show(activity,
                            activity.getString(R.string.recommend_login_msg),
                            new RecommendLoginListener() {
                                @Override
                                public void onConfirm() {
                                    if (back != null) {
                                        back.doSignIn();
                                    }
                                }
                            });
                    GoogleAnalyticsHelper.sendEvent("home", "sync", "no_login_long_time");
                } else {
                    RecommendSyncDialog.show(activity,
                            activity.getString(R.string.recommend_sync_msg, diff),
                            new RecommendSyncListener() {
                                @Override
                                public void onConfirm() {
                                    if (back != null) {
                                        back.doSync();
                                    }
                                }
                            });
                    GoogleAnalyticsHelper.sendEvent("home", "sync", "no_sync_long_time");
                }
                // Resets the stored time to now after either dialog, so the count starts over
                // whether or not the user confirmed.
                setSyncSuccessPoint(System.currentTimeMillis());
            }
        }
    }

    private int getOverDueSyncDiffDay() {
        return DateTimeUtils.daysFromToday(new Date(getLastSyncSuccessTime()));
    }

    private long getLastSyncSuccessTime() {
        String key = LAST_SYNC_SUCCESS_TIME + GNotesApplication.getInstance().getAccountId();
        // The first read for an account stores the current time, so a new account starts counting
        // from its first check rather than from zero.
        if (!settings.contains(key)) {
            settings.edit().putLong(key, System.currentTimeMillis()).commit();
        }
        return settings.getLong(key, System.currentTimeMillis());
    }

    public void setSyncSuccessPoint(long time) {
        settings.edit()
                .putLong(LAST_SYNC_SUCCESS_TIME + GNotesApplication.getInstance().getAccountId(),
                        time)
                .commit();
    }

    public void removeAllSyncPoint() {
        Map<String, ?> points = settings.getAll();
        for (String key : points.keySet()) {
            // Removes the points of every account, committing each removal separately.
            if (!TextUtils.isEmpty(key) && key.startsWith(LAST_SYNC_SUCCESS_TIME)) {
                settings.edit().remove(key).commit();
            }
        }
    }

    public void setUserChanged(long userId) {
        hasUserChanged.add(userId);
    }

    public interface CallBack {

        void doSync();

        void doSignIn();
    }
}
