package org.quadarix.gnotes.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.quadarix.gnotes.NotesListActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.UserUpgradeActivity;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.dialog.RecommendLoginDialog;
import org.quadarix.gnotes.dialog.RecommendLoginListener;

/**
 * Starts the app's screens: the notes list, the login screen, the Pro upgrade screen, and any
 * intent that may have no activity to handle it.
 */
public final class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();

    private ActivityUtils() {
    }

    /**
     * Back to the notes list, closing the screens above it and the caller.
     */
    public static void openMainActivity(Activity activity) {
        Intent intent = new Intent(activity, NotesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Offers the login screen in a dialog.
     */
    public static void showLoginDialog(final Activity activity) {
        RecommendLoginDialog.show((AppCompatActivity) activity,
                activity.getString(R.string.recommend_login_msg), new RecommendLoginListener() {
                    @Override
                    public void onConfirm() {
                        startLogin(activity);
                    }
                });
    }

    /**
     * Opens the Pro upgrade screen; from names what led there, for analytics.
     */
    public static void startUpgrade(Activity activity, String from) {
        Intent intent = new Intent(activity, UserUpgradeActivity.class);
        intent.putExtra("analytic_param_pro", from);
        activity.startActivity(intent);
    }

    /**
     * An intent no activity handles is logged and dropped.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error(TAG, "No activity for " + intent, e);
        }
    }

    public static void startActivityForResultSafely(Activity activity, Intent intent,
                                                    int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AppLog.error(TAG, "No activity for " + intent, e);
        }
    }
}
