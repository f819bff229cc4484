/*
 * Main settings screen: it loads the preference XML and links each row to a sub-screen activity or
 * a click listener. It keeps the account row summary current in onCreate, in onResume and when
 * request code 8 returns. Each refresh also recomputes hasAccount, which finish turns into the
 * result code. The sync row is removed in local mode.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import org.quadarix.activities.CommonPreferenceActivity;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.promotion.PromotionManager;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.LockPatternUtils;

public class GNotesPreferences extends CommonPreferenceActivity {
    private Preference connectedPref;
    LockPatternUtils lockPatternUtils;

    /**
     * Written only by updateAccountSummary, and only when a current user exists; finish reads it
     * for the result code.
     */
    boolean hasAccount = false;

    Preference.OnPreferenceClickListener clickListener;

    public GNotesPreferences() {
        // Built in the constructor so the listener already exists when onCreate attaches it to the
        // account row.
        clickListener = new AccountClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.gnotes_preferences);
        connectedPref = findPreference("prefkey_connected");
        connectedPref.setOnPreferenceClickListener(clickListener);

        updateAccountSummary();

        Preference syncPref = findPreference("prefkey_sync_setting");
        // In local mode the sync row is removed from the application category; otherwise its
        // summary is chosen by isSubscriptionExpired and it opens the sync sub-screen.
        if (GNotesApplication.getInstance().getAccount().isLocalMode()) {
            ((PreferenceCategory) findPreference("prefkey_application"))
                    .removePreference(syncPref);
        } else {
            syncPref.setSummary(ProState.getInstance().isSubscriptionExpired() ? R.string.sync_options_summary_pro
                    : R.string.sync_options_summary_free);
            findPreference("prefkey_sync_setting").setIntent(
                    new Intent(this, GNotesPreferencesSubSync.class));
        }

        findPreference("prefkey_security").setIntent(
                new Intent(this, GNotesPreferencesSubSecurity.class));
        findPreference("preferences_more").setIntent(
                new Intent(this, GNotesPreferencesSubMore.class));
        findPreference("prefkey_about").setIntent(new Intent(this, GNotesPreferencesSubAbout.class));
        Preference reminder = findPreference("preferences_reminder");
        // When the app is on the SD card, the reminder row gets a click listener instead of
        // opening the reminder settings screen.
        if (CommonUtils.isMovedToSdCard(this)) {
            reminder.setOnPreferenceClickListener(new MoveBackClickListener(this));
        } else {
            reminder.setIntent(new Intent(this, GNotesReminderSubPreferences.class));
        }
        lockPatternUtils = new LockPatternUtils(this);

        findPreference("prefkey_backup").setOnPreferenceClickListener(new BackupLockClickListener(this));
        findPreference("prefkey_feed_back").setOnPreferenceClickListener(new FeedbackClickListener(this));

        preferenceBar.setDefaultTitle();
    }

    /**
     * A remote login is checked before loginType 3, and either counts as active only when activity
     * equals 1. For example, a remote-login user with activity 0 leaves hasAccount false and shows
     * the generic prompt. With no current user, neither the summary nor hasAccount is changed.
     */
    private void updateAccountSummary() {
        boolean hasEmailAccount = false;
        boolean hasGNotesAccount = false;

        String activatedAccount = "";
        User activatedUser = GNotesApplication.getInstance().getAccount().getCurrentUser();
        if (activatedUser != null) {
            if (activatedUser.hasRemoteLogin()) {
                hasEmailAccount = activatedUser.activity == 1;
                activatedAccount = getString(R.string.email);
            } else if (activatedUser.loginType == 3) {
                hasGNotesAccount = activatedUser.activity == 1;
                activatedAccount = getString(R.string.gnotes_account);
            }

            hasAccount = hasEmailAccount || hasGNotesAccount;
            CharSequence summary;
            if (hasAccount) {
                summary = activatedAccount + ": "
                        + GNotesApplication.getInstance().getAccount().getEmail();
            } else {
                summary = getString(R.string.pref_account_summary);
            }
            connectedPref.setSummary(summary);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 8 is handled: the account is reloaded before the summary is rebuilt,
        // so the summary reads fresh data.
        switch (requestCode) {
            case 8:
                GNotesApplication.getInstance().getAccount().reloadAccount();
                updateAccountSummary();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAccountSummary();

        // The promotion icon variant depends on shouldShowInterstitial; the listener is attached
        // only while the promotion is shown.
        if (PromotionManager.getInstance().isPromotionShown()) {
            preferenceBar.setRightIcon(PromotionManager.getInstance()
                    .shouldShowInterstitial() ? R.drawable.app_store_icon_promotion
                    : R.drawable.app_store_icon);
            preferenceBar.setRightListener(new PromotionClickListener(this));
        }

        if (ThemeHelper.themeDirty && !ThemeHelper.themeReady) {
            // themeReady is set before recreating, so the recreated screen's onResume fails the
            // same check and does not recreate again.
            ThemeHelper.themeReady = true;
            ActivityUtils.recreateForTheme(this);
        }
    }

    @Override
    public void finish() {
        // 0 when an active account is linked, 207 otherwise; it is set in finish so every way of
        // closing reports it.
        setResult(hasAccount ? 0 : 207);
        super.finish();
    }

}
