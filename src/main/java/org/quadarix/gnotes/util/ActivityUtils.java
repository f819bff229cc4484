package org.quadarix.gnotes.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.dialog.RecommendLoginDialog;
import org.quadarix.gnotes.dialog.RecommendLoginListener;

/**
 * Starts the login screen, and intents that may have no activity to handle them.
 */
public final class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();

    private ActivityUtils() {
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
     * An intent no activity handles is logged and dropped.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error(TAG, "No activity for " + intent, e);
        }
    }

    /** Closes the login screen once an account is signed in. */
    public static void finishLogin(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /** The account to sign in with cannot be used on this device. */
    public static void showAccountError(Activity activity) {
        Toast.makeText(activity, R.string.preferences_authorize_faild, Toast.LENGTH_SHORT).show();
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
