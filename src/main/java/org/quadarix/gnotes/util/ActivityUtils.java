/*
 * Static helpers that start or close screens for the calling activity. Starts that may find no
 * handler go through startActivitySafely or startActivityForResultSafely, which log
 * ActivityNotFoundException instead of passing it on. The upgrade screen and the site link use
 * these, while login and the notes list are started directly. The dialog helpers show a prompt
 * and, on confirm, call the matching start method.
 */
package org.quadarix.gnotes.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.NotesListActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.UserUpgradeActivity;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.framework.navigation.NoteNavigator;
import org.quadarix.gnotes.framework.view.notelist.ActivityProvider;
import org.quadarix.gnotes.dialog.RecommendLoginDialog;
import org.quadarix.gnotes.dialog.RecommendLoginListener;
import org.quadarix.widget.GNotesDialog;

/**
 * Navigation shared by the screens: the notes list, a note, the login and upgrade screens, and
 * intents that may have no activity to handle them.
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
        // The cast requires an AppCompatActivity; any other Activity throws ClassCastException
        // here.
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
            // Only the missing-handler case is caught, so other exceptions from startActivity
            // still reach the caller.
            AppLog.error(TAG, "No activity for " + intent, e);
        }
    }

    /** Closes the login screen once an account is signed in. */
    public static void finishLogin(Activity activity) {
        // RESULT_OK lets a screen that started login for a result see that it succeeded.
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

    /** Back to the notes list, which is brought to the front; the calling screen closes. */
    public static void openMainActivity(Activity activity) {
        Intent intent = new Intent(activity, NotesListActivity.class);
        // CLEAR_TOP closes screens above an existing notes list. SINGLE_TOP reuses that instance,
        // which then receives the intent in onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the note the way the notes list opens it. */
    public static void openNote(Note2 note, final Activity activity) {
        // The navigator gets its host from this anonymous provider, which always returns the given
        // activity. The note is picked by reminderId and kind.
        new NoteNavigator(new ActivityProvider() {
            @Override
            public Activity getHostActivity() {
                return activity;
            }
        }).openNote(note.reminderId, note.kind);
    }

    /** The purchase screen; the feature that led there goes along for analytics. */
    public static void startUpgrade(Activity activity, String feature) {
        Intent intent = new Intent(activity, UserUpgradeActivity.class);
        // The extra key analytic_param_pro carries the feature, and openProPage passes null for
        // it.
        intent.putExtra("analytic_param_pro", feature);
        startActivitySafely(activity, intent);
    }

    public static void openProPage(Activity activity) {
        startUpgrade(activity, null);
    }

    /** Offers the purchase screen in a dialog. */
    public static void showUpgradeDialog(final Activity activity, final String feature) {
        final GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setTitle(R.string.upgrade_now);
        dialog.setMessage(R.string.upgrade_dialog_msg);
        dialog.setPositiveButton(R.string.upgrade_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the upgrade screen starts.
                dialog.dismiss();
                startUpgrade(activity, feature);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /** A free account signed in on too many devices: the limit is lifted by upgrading. */
    public static void handleDeviceLimit(Activity activity) {
        // The text device_limit is what goes to the purchase screen as the feature.
        showUpgradeDialog(activity, "device_limit");
    }

    /** From a third-party (e-mail) account to a notes account: the login screen. */
    public static void switchToGNotes(Activity activity) {
        startLogin(activity);
    }

    /** Signs the account out; the app goes on in local mode. */
    public static void resetAccount(Activity activity) {
        GNotesApplication.getInstance().getAccount().logout();
    }

    public static void openGnotesSite(Activity activity) {
        startActivitySafely(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://" + GNotesApplication.getInstance().getAccount().getServerDomain())));
    }

    /** Restarts the screen so that a new theme takes effect. */
    public static void restartActivity(Activity activity) {
        // recreate rebuilds the activity in place, so its creation path runs again and picks up
        // the current theme.
        activity.recreate();
    }

    public static void recreateForTheme(Activity activity) {
        restartActivity(activity);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }
}
