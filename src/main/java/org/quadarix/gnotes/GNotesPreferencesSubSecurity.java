/*
 * Security screen built around a main lock checkbox, with dependent rows for app lock, changing
 * the lock and fingerprint use. On opening, the checkbox reflects whether LockPatternUtils reports
 * a pattern or passcode. setLockEnabled then adds or removes the dependent rows and adjusts their
 * divider layouts. The static helpers take the screen as an argument and are called by the
 * listener classes to turn the lock off, resync the checkbox, ask for setup, or check fingerprint
 * use. The fingerprint row exists only on Marshmallow or later with fingerprint hardware.
 */
package org.quadarix.gnotes;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;

import org.quadarix.activities.CommonPreferenceActivity;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.dialog.fingerprint.FingerprintHelper;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.LockPatternUtils;

public class GNotesPreferencesSubSecurity extends CommonPreferenceActivity {

    private Preference lockChangePref;
    LockPatternUtils lockPatternUtils;
    FingerprintHelper fingerprintManager;
    KeyguardManager keyguardManager;

    CheckBoxPreference lockEnabledPref;
    CheckBoxPreference lockApplicationPref;
    CheckBoxPreference fingerprintPref;

    /**
     * Turning the lock off unlocks every note of the account, clears cached lock state and both
     * lock options, and writes lock type 1 before hiding the dependent rows.
     */
    static void updateLockSummary(GNotesPreferencesSubSecurity security) {
        Folder2.lockAll(GNotesApplication.getInstance().getAccountId(),
                GNotesApplication.getInstance().getDatabase());
        AppLock.clearNoteStates();
        AppPreferences.getInstance().setLockApplication(false);
        AppPreferences.getInstance().setFingerPrintEnable(false);
        UserSetting record = new UserSetting();
        record.lockType = 1;
        UserSetting.updateLockType(record, GNotesApplication.getInstance().getDatabase());
        // Rows are hidden only after the stored lock state and options are cleared.
        security.setLockEnabled(false);
    }

    static void resetLockPreference(GNotesPreferencesSubSecurity security) {
        // Rebuilds the checkbox from the stored lock state, so after a cancelled setup with
        // neither passcode nor pattern it returns to unchecked.
        security.lockEnabledPref.setChecked(security.lockPatternUtils.isLockPasscodeEnabled()
                || security.lockPatternUtils.isLockPatternEnabled());
    }

    /**
     * Both buttons are handled by listener classes that get this screen and the dialog itself.
     */
    static void showLockSetup(GNotesPreferencesSubSecurity security) {
        GNotesDialog dialog = new GNotesDialog(security);
        dialog.setTitle(R.string.set_lock);
        dialog.setMessage(R.string.need_account_dialog_content);
        dialog.setNegativeButton(R.string.cancel, new NeedAccountCancelListener(security, dialog));
        dialog.setPositiveButton(android.R.string.ok, new NeedAccountOkListener(security, dialog));
        dialog.show();
    }

    static void onLockEnabled(GNotesPreferencesSubSecurity security) {
        security.setLockEnabled(true);
    }

    /**
     * Returns true only when the keyguard is secure and at least one fingerprint is enrolled. For
     * example, a screen lock with no enrolled finger shows the explanatory dialog and returns
     * false.
     */
    static boolean confirmFingerprintEnable(GNotesPreferencesSubSecurity security) {
        boolean available;
        if (security.keyguardManager.isKeyguardSecure()
                && security.fingerprintManager.hasEnrolledFingerprints()) {
            available = true;
        } else {
            GNotesDialog dialog = new GNotesDialog(security);
            dialog.setTitle(R.string.fingerprint_not_enable_title);
            dialog.setMessage(R.string.fingerprint_not_enable_summary);
            dialog.setPositiveButton(R.string.ok, new FingerprintDialogOkListener(security, dialog));
            dialog.show();
            available = false;
        }
        return available;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.gnotes_preferences_security);

        lockPatternUtils = new LockPatternUtils(this);
        fingerprintManager = FingerprintHelper.create(getFragmentManager(), null);
        // "keyguard" is the system service name for KeyguardManager.
        keyguardManager = (KeyguardManager) getSystemService("keyguard");

        lockEnabledPref = (CheckBoxPreference) findPreference("lock_enabled");
        lockEnabledPref.setOnPreferenceClickListener(new LockClickListener(this));

        // These must run before setLockEnabled below, which reads the three row fields they
        // assign.
        initLockApplicationPref();
        initLockChangePref();
        initFingerprintPref();

        // Both branches call setLockEnabled so the dependent rows match the stored state on
        // opening.
        if (lockPatternUtils.isLockPatternEnabled() || lockPatternUtils.isLockPasscodeEnabled()) {
            lockEnabledPref.setChecked(true);
            setLockEnabled(true);
        } else {
            lockEnabledPref.setChecked(false);
            setLockEnabled(false);
        }

        preferenceBar.setTitleText(getString(R.string.preferences_security_setting));
    }

    private void initLockChangePref() {
        lockChangePref = (Preference) findPreference("lock_change");
        lockChangePref.setOnPreferenceClickListener(new ChangeLockClickListener(this));
    }

    private void initLockApplicationPref() {
        lockApplicationPref = (CheckBoxPreference) findPreference("lock_application");
        lockApplicationPref.setOnPreferenceClickListener(new AppLockClickListener(this));
        lockApplicationPref.setChecked(AppPreferences.getInstance().isLockApplication());
    }

    private void initFingerprintPref() {
        fingerprintPref = (CheckBoxPreference) findPreference("finger_print_enable");
        fingerprintPref.setOnPreferenceClickListener(new LockOptionClickListener(this));
        fingerprintPref.setChecked(AppPreferences.getInstance().isFingerPrintEnable());
        // Here the enabled flag records fingerprint support, and setLockEnabled reads it later to
        // decide whether to add the row back.
        if (SystemUtils.isMarshmallowOrLater() && fingerprintManager.isHardwareDetected()) {
            fingerprintPref.setEnabled(true);
        } else {
            fingerprintPref.setEnabled(false);
            getPreferenceScreen().removePreference(fingerprintPref);
        }
    }

    /**
     * Enabling adds the app-lock and change rows back, then re-runs their init methods to restore
     * listeners and stored checked state. The change row gets the divider layout only when a
     * fingerprint row follows it.
     */
    final void setLockEnabled(boolean enabled) {
        if (enabled) {
            getPreferenceScreen().addPreference(lockApplicationPref);
            getPreferenceScreen().addPreference(lockChangePref);
            initLockApplicationPref();
            initLockChangePref();

            if (fingerprintPref.isEnabled()) {
                getPreferenceScreen().addPreference(fingerprintPref);
                initFingerprintPref();
                lockChangePref.setLayoutResource(R.layout.preference_screen_divider);
            } else {
                lockChangePref.setLayoutResource(R.layout.preference_screen);
            }
            lockEnabledPref.setLayoutResource(R.layout.preference_screen_divider);
        } else {
            // Only checkbox states and rows change here; the stored lock options are cleared in
            // updateLockSummary, not by this method.
            lockEnabledPref.setChecked(false);
            lockApplicationPref.setChecked(false);
            fingerprintPref.setChecked(false);
            lockChangePref.setSummary("");
            getPreferenceScreen().removePreference(lockApplicationPref);
            getPreferenceScreen().removePreference(lockChangePref);
            getPreferenceScreen().removePreference(fingerprintPref);
            lockEnabledPref.setLayoutResource(R.layout.preference_screen);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen; the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
