/*
 * Singleton that decides whether to show suggestion dialogs to users that match isNetEaseEmail and
 * holds the state their listeners share. The shared state is the progress dialog, preference
 * caches, a showing flag and the backup and account-check helpers. showLocalModeSuggestion offers
 * syncing or switching to local mode. showSignInSuggestion offers opening LoginActivity.
 * markHandled records once, in default shared preferences, that the user acted on a suggestion.
 */
package org.quadarix.gnotes.signin;

import android.app.Activity;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.widget.GNotesDialog;

public class SyncSuggestionManager {

  final static String TAG = SyncSuggestionManager.class.getSimpleName();
  /**
   * Created lazily by getInstance on first call.
   */
  private static SyncSuggestionManager instance;
  /**
   * The progress dialog shared by SwitchToLocalTask and ThirdPartySignInCallback.
   */
  GNotesDialog dialog;
  SuggestionListener listener;

  /**
   * Null until SuggestionDismissListener first reads the "has_shown_suggestion_163" preference.
   */
  Boolean hasShownSuggestion = null;
  // cached value of the "has_handled_163" preference
  private Boolean hasHandled = null;
  /**
   * Set true when the local-mode suggestion is shown and false on cancel or dismiss.
   */
  AtomicBoolean suggestionShowing = new AtomicBoolean(false);
  AccidentBackup backupHelper;
  AccountChecker loginHelper;
  GNotesApplication app;
  SharedPreferences prefs;

  private SyncSuggestionManager() {
    this.app = GNotesApplication.getInstance();
    this.prefs = PreferenceManager.getDefaultSharedPreferences(app);
    backupHelper = new AccidentBackup();
    loginHelper = new AccountChecker();
  }

  public static SyncSuggestionManager getInstance() {
    if (instance == null) {
      instance = new SyncSuggestionManager();
    }
    return instance;
  }

  /**
   * The preference is read once into hasHandled and written only on the first call; apply saves it
   * without blocking.
   */
  public final void markHandled() {
    if (hasHandled == null) {
      hasHandled = prefs.getBoolean("has_handled_163", false);
    }
    if (!hasHandled) {
      hasHandled = true;
      prefs.edit().putBoolean("has_handled_163", true).apply();
    }

  }

  /**
   * Returns false without a dialog when the activity is finishing or the current user is not
   * loginType 1 with an email that passes isNetEaseEmail.
   */
  public final boolean showLocalModeSuggestion(Activity ctx) {
    if (ctx.isFinishing()) {
      return false;
    }

    final User user = app.getAccount().getCurrentUser();
    final boolean is163User = user.loginType == 1 &&
        SystemUtils.isNetEaseEmail(user.userName);
    if (!is163User) {
      return false;
    }

    // Set before the dialog is built and cleared by the cancel and dismiss listeners.
    suggestionShowing.set(true);

    OnDismissListener dismiss = new SuggestionDismissListener(this);

    GNotesDialog dialog = new GNotesDialog(ctx);
    dialog.setView(R.layout.dialog_suggestion_msg_layout);
    TextView msg = (TextView) dialog.findViewById(R.id.suggestion_msg);
    msg.setMovementMethod(LinkMovementMethod.getInstance());

    dialog.setPositiveButton(R.string.dialog_btn_sync_gnotes,
        new SuggestionSyncClickListener(this, ctx, dialog));
    dialog.setNegativeButton(R.string.dialog_btn_local_mode,
        new SuggestionLocalClickListener(this, ctx, dialog));
    dialog.setOnCancelListener(new SuggestionCancelListener(this));
    dialog.setOnDismissListener(dismiss);
    dialog.show();
    return true;
  }

  /**
   * Unlike the local-mode suggestion, this checks only the given username and does not touch
   * suggestionShowing.
   */
  public final boolean showSignInSuggestion(String username, Activity activity) {
    if (activity.isFinishing()) {
      return false;
    }
    final boolean is163User = SystemUtils.isNetEaseEmail(username);
    if (!is163User) {
      return false;
    }
    GNotesDialog dialog = new GNotesDialog(activity);
    dialog.setView(R.layout.dialog_suggestion_msg_layout);
    TextView msg = (TextView) dialog.findViewById(R.id.suggestion_msg);
    msg.setMovementMethod(LinkMovementMethod.getInstance());

    dialog.setPositiveButton(R.string.dialog_btn_sync_gnotes, new SuggestionLoginClickListener(
        this, activity, username, dialog));
    // A null listener leaves the cancel button with the dialog's default handling.
    dialog.setNegativeButton(R.string.cancel, null);
    dialog.show();
    return true;
  }

}
