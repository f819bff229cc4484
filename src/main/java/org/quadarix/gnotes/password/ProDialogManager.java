/*
 * Decides whether a gated feature may be used and, when it may not, shows an OptionsDialog whose
 * buttons are handled by a ProFeatureListener, ProThemeListener or ProSyncTipsListener. The checks
 * read ProState and the current account, and a true result from ProState.isSubscriptionExpired()
 * lets the caller go ahead. The sync tip is a one-shot: setSyncPending arms it and showSyncDialog
 * shows it once and disarms it.
 */
package org.quadarix.gnotes.password;

import android.app.Activity;

import java.util.HashMap;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.dialog.DialogOptions;
import org.quadarix.gnotes.dialog.DialogOptionsBuilder;
import org.quadarix.gnotes.dialog.OptionsDialog;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.service.NoteTagStore;

/**
 * 这是一个单例类，用于显示高级功能的Dialog。
 */
public final class ProDialogManager {

  /**
   * Options for each feature. The map is cleared and refilled on every showFeatureDialog call, so
   * the negative button text always reflects the account mode at that moment.
   */
  private HashMap<ProFeature, DialogOptions> dialogs;

  private static ProDialogManager instance;

  /**
   * One-shot flag: set by setSyncPending, then read and cleared by showSyncDialog once the tip has
   * been shown.
   */
  private boolean syncPending;

  private ProDialogManager() {
    this.dialogs = new HashMap<>();
    this.syncPending = false;
  }

  /**
   * Creates the instance on the first call, and later calls return the same object, so syncPending
   * survives across activities.
   */
  public static ProDialogManager getInstance() {
    if (instance == null) {
      instance = new ProDialogManager();
    }
    return instance;
  }

  /**
   * Returns false and shows the TAG dialog only when isSubscriptionExpired() is false and the
   * account already has five or more tags; e.g. 5 tags blocks and 4 returns true. When
   * isSubscriptionExpired() is true, the tag count is never read.
   */
  public final boolean checkTagLimit(Activity activity) {
    if (!ProState.getInstance().isSubscriptionExpired()) {
      NoteTagStore store = new NoteTagStore();
      long accountId = GNotesApplication.getInstance().getAccountId();
      int tagCount = store.getTagCount(accountId);
      if (tagCount >= 5) {
        this.showFeatureDialog(activity, ProFeature.TAG);
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true with no dialog when isSubscriptionExpired() is true; otherwise shows the
   * feature's dialog and returns false, so callers stop the action on false.
   */
  public final boolean requireFeature(Activity activity, ProFeature feature) {
    if (ProState.getInstance().isSubscriptionExpired()) {
      return true;
    } else {
      this.showFeatureDialog(activity, feature);
      return false;
    }
  }

  /**
   * Theme id 0 always passes, and id 1 passes when ProState reports pro. Any other case depends on
   * the account: remote-login users get the switch-app dialog and false, and the rest get
   * requireFeature's answer for MULTI_THEME; e.g. theme 2 passes only when isSubscriptionExpired()
   * is true.
   */
  public final boolean checkTheme(int baseThemeId, Activity activity) {
    if (baseThemeId == 0) {
      return true;
    }
    if (baseThemeId == 1 && ProState.getInstance().isPro()) {
      return true;
    }

    User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
    if (user.hasRemoteLogin()) {
      DialogOptions options = new DialogOptionsBuilder().withMessage(R.string.pro_title_theme)
          .withPositiveButton(R.string.pro_dialog_theme_to_gnotes)
          .withTitle(R.string.ic_svg_pro_theme)
          .withNegativeButton(R.string.switch_to_gnotes)
          .build();
      ProThemeListener listener = new ProThemeListener(this, activity);
      OptionsDialog dialog = new OptionsDialog(activity, listener, options);
      dialog.show();
      return false;
    } else {
      return this.requireFeature(activity, ProFeature.MULTI_THEME);
    }
  }

  /**
   * Shows the BLOCK_ADS dialog only to users without a remote login; for everyone else it does
   * nothing.
   */
  public final void showBlockAdsDialog(Activity activity) {
    User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
    if (!user.hasRemoteLogin()) {
      this.showFeatureDialog(activity, ProFeature.BLOCK_ADS);
    }
  }

  public final void setSyncPending(boolean pending) {
    this.syncPending = pending;
  }

  /**
   * Needs the pending flag, a logged-in account and sync tips still allowed in preferences. The
   * dialog's onCancel path in ProSyncTipsListener turns tips off for good.
   */
  public final void showSyncDialog(Activity activity) {
    if (this.syncPending && GNotesApplication.getInstance().getAccount().isLoggedIn()
          && PreferenceStore.getInstance().isSyncTipsAllowed()) {
      DialogOptions options = new DialogOptionsBuilder().withMessage(R.string.pro_title_sync)
          .withPositiveButton(R.string.pro_dialog_sync_note_modification)
          .withTitle(R.string.ic_svg_pro_sync)
          .withNegativeButton(R.string.upgrade_now)
          .withDontShowAgainCheckbox()
          .build();
      ProSyncTipsListener actionListener = new ProSyncTipsListener(this, activity);
      OptionsDialog optionsDialog = new OptionsDialog(activity, actionListener, options);
      optionsDialog.show();
      // Cleared only after a dialog is shown, so a call that fails the checks leaves the tip
      // pending for a later call.
      this.syncPending = false;
    }
  }

  /**
   * Builds the listener first, then rebuilds the options for every feature and shows the entry for
   * the requested one.
   */
  private void showFeatureDialog(Activity activity, ProFeature feature) {
    ProFeatureListener listener = new ProFeatureListener(this, activity, feature);
    // Clearing first means the isEmpty check below always passes, so the map is rebuilt on each
    // call.
    this.dialogs.clear();

    if (this.dialogs.isEmpty()) {
      // Local-mode accounts are offered sign-in or sign-up on the negative button; all other
      // accounts are offered an upgrade.
      int signInText = GNotesApplication.getInstance().getAccount().isLocalMode()
          ? R.string.sign_in_or_up
          : R.string.upgrade_now;
      this.dialogs.put(ProFeature.MULTI_THEME, new DialogOptionsBuilder().withMessage(R.string
          .pro_title_theme).withPositiveButton(R.string.pro_dialog_theme)
          .withTitle(R.string.ic_svg_pro_theme)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.LOCAL_BACKUP, new DialogOptionsBuilder().withMessage(R.string
          .pro_title_backup).withPositiveButton(R.string.pro_dialog_backup)
          .withTitle(R.string.ic_svg_pro_backup)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.FULL_SIZE_IMAGE_SYNC, new DialogOptionsBuilder().withMessage(R
          .string.pro_title_image_sync).withPositiveButton(R.string.pro_dialog_image_sync)
          .withTitle(R.string.ic_svg_pro_image_sync)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.APP_LOCK, new DialogOptionsBuilder()
          .withMessage(R.string.pro_title_security)
          .withPositiveButton(R.string.pro_dialog_security_app)
          .withTitle(R.string.ic_svg_pro_security)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.FOLDER_LOCK, new DialogOptionsBuilder()
          .withMessage(R.string.pro_title_security)
          .withPositiveButton(R.string.pro_dialog_security_folder)
          .withTitle(R.string.ic_svg_pro_security)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.REMINDER, new DialogOptionsBuilder()
          .withMessage(R.string.pro_title_reminder).withPositiveButton(R.string
              .pro_dialog_reminder)
          .withTitle(R.string.ic_svg_pro_reminder)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.SYNC, new DialogOptionsBuilder()
          .withMessage(R.string.pro_title_sync).withPositiveButton(R.string.pro_dialog_sync)
          .withTitle(R.string.ic_svg_pro_sync)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.BLOCK_ADS, new DialogOptionsBuilder()
          .withMessage(R.string.pro_title_ads)
          .withPositiveButton(R.string.pro_dialog_ads)
          .withTitle(R.string.ic_svg_pro_ads)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.AUTO_SYNC, new DialogOptionsBuilder().withMessage(R.string
          .pro_title_auto_sync).withPositiveButton(R.string.pro_dialog_auto_sync)
          .withTitle(R.string.ic_svg_pro_sync)
          .withNegativeButton(signInText)
          .build());
      this.dialogs.put(ProFeature.TAG, new DialogOptionsBuilder()
          .withMessage(R.string.tags)
          .withPositiveButton(R.string.pro_dialog_tags)
          .withTitle(R.string.ic_svg_tag)
          .withNegativeButton(signInText)
          .build());
    }
    // NOTE_SYNC_TIPS is never put into the map, so get returns null for it; that feature's tip is
    // shown by showSyncDialog instead.
    DialogOptions options = this.dialogs.get(feature);
    OptionsDialog dialog = new OptionsDialog(activity, listener, options);
    dialog.show();
  }
}
