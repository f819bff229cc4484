/*
 * Singleton facade over the app's default SharedPreferences, holding user settings and per-account
 * sync bookkeeping. Several settings are cached in fields after the first read, with null or a
 * negative number meaning not yet loaded. Their setters update the cache and persist the value
 * together, so later reads skip SharedPreferences. Account-scoped keys append an account id, taken
 * from the application's current account when writing and passed in explicitly when removing.
 */
package org.quadarix.gnotes.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.util.StringUtils;

public final class AppPreferences {

    /**
     * These fields cache stored values, with -1 and null marking not yet read; for the numeric
     * ones a stored negative value never counts as cached and is re-read on each call.
     */
    private int displayBy = -1;
    private Boolean lockApplication = null;
    private long lockedAt = -1L;
    private Boolean deleteWarning = null;
    private Boolean showChangeLogTips = null;
    private Boolean noteListDisplayContent = null;
    private Boolean fingerPrintEnable = null;
    private Boolean questionnaire = null;
    private long installTime = -1L;

    private SharedPreferences preferences;

    private static AppPreferences instance;

    private AppPreferences() {
        super();
        // Preferences are resolved once, from GNotesApplication's instance, and reused by every
        // method.
        preferences = PreferenceManager.getDefaultSharedPreferences(
                GNotesApplication.getInstance());
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public int getDisplayBy() {
        // Falls back to 2 when nothing is stored; once cached, writes to this key made outside
        // setDisplayBy go unseen.
        if (displayBy < 0) {
            displayBy = preferences.getInt("display_by", 2);
        }
        return displayBy;
    }

    public void setDisplayBy(final int displayBy) {
        this.displayBy = displayBy;
        // apply writes asynchronously, but the cached field is already updated, so reads through
        // this class see the new value at once.
        preferences.edit().putInt("display_by", displayBy)
                .apply();
    }

    public boolean isLockApplication() {
        if (lockApplication == null) {
            lockApplication = preferences.getBoolean("lock_application", false);
        }
        return lockApplication;
    }

    public void setLockApplication(final boolean lock) {
        this.lockApplication = lock;
        preferences.edit().putBoolean("lock_application", lock)
                .apply();
    }

    public long getLockedAt() {
        if (lockedAt < 0) {
            // With nothing stored, the default is the read time minus ten seconds and is then
            // cached: a first read at 50000 ms yields 40000, and later reads keep returning 40000
            // until setLockedAt runs.
            lockedAt = preferences.getLong("locked_at",
                    System.currentTimeMillis() - 10 * 1000L);
        }
        return lockedAt;
    }

    /**
     * Records the previous locked time.
     */
    public void setLockedAt(final long lockedAt) {
        this.lockedAt = lockedAt;
        preferences.edit().putLong("locked_at", lockedAt)
                .apply();
    }

    public boolean isDeleteWarning() {
        if (deleteWarning == null) {
            deleteWarning = preferences.getBoolean("delete_warning",
                    true);
        }
        return deleteWarning;
    }

    public void setDeleteWarning(final boolean deleteWarning) {
        this.deleteWarning = deleteWarning;
        preferences.edit()
                .putBoolean("delete_warning", deleteWarning)
                .apply();
    }

    public void setAccountStartCheckpoint(final String account) {
        // The key uses the current account id, so with id 7 the value lands under
        // prefkey_account_start_checkpoint_7, which removeAccountStartCheckpoint(7) deletes.
        preferences.edit().putString(
                "prefkey_account_start_checkpoint_" + GNotesApplication.getInstance()
                        .getAccountId(), account).apply();
    }

    public void removeAccountStartCheckpoint(final long accountId) {
        preferences.edit().remove("prefkey_account_start_checkpoint_" +
                                  accountId)
                .apply();
    }

    public void setAccountEndCheckpoint(final String account) {
        preferences.edit().putString(
                "prefkey_account_end_checkpoint_" + GNotesApplication.getInstance()
                        .getAccountId(), account).apply();
    }

    public void removeAccountEndCheckpoint(final long accountId) {
        preferences.edit().remove("prefkey_account_end_checkpoint_" + accountId)
                .apply();
    }

    /**
     * Forgets what this device kept for the account's sync: its checkpoints and last sync time.
     */
    public void clearAccountToken(final long accountId) {
        removeAccountStartCheckpoint(accountId);
        removeAccountEndCheckpoint(accountId);
        removeAccountSyncTime(accountId);
    }

    public void removeAccountSyncTime(final long accountId) {
        preferences.edit().remove("prefkey_account_sync_time_" + accountId)
                .apply();
    }

    public boolean hasCachedSplashy() {
        // Unlike the cached settings above, this and most of the getters below read storage on
        // every call.
        return preferences.getBoolean("has_cached_splashy", false);
    }

    public void setHasCachedSplashy(boolean ret) {
        preferences.edit()
                .putBoolean("has_cached_splashy", ret).apply();
    }

    public void clearCachedSplashy() {
        preferences.edit().remove("has_cached_splashy").apply();
    }

    public boolean isNeedRequestSplashyCache() {
        return preferences.getBoolean("need_request_splashy_cache", false);
    }

    public void setNeedRequestSplashyCache(final boolean needRequest) {
        preferences.edit()
                .putBoolean("need_request_splashy_cache", needRequest).apply();
    }

    public void setPreviousUserId(final long userId) {
        preferences.edit().putLong("previous_user_id", userId).apply();
    }

    public void setSyncCheckpoint(final long syncCheckpoint) {
        // Scoped to the current account like the checkpoints; getSyncCheckpoint returns 0 for an
        // account that never stored one.
        preferences.edit().putLong(
                "prefkey_sync_checkpoint_" + GNotesApplication.getInstance().getAccountId(),
                syncCheckpoint).apply();
    }

    public User getPreviousUser() {
        // An id of 0 is used when none was saved; if no User is found for the id, a default User
        // is returned in place of null.
        long id = preferences.getLong("previous_user_id", 0);
        User user = User.findById(id, GNotesApplication.getInstance().getDatabase());
        return user == null ? User.createDefault() : user;
    }

    public long getSyncCheckpoint() {
        return preferences.getLong(
                "prefkey_sync_checkpoint_" + GNotesApplication.getInstance().getAccountId(),
                0);
    }

    public long getLastTime() {
        // When never set, each call returns the current time, so this default shifts from call to
        // call.
        return preferences.getLong("the_time",
                System.currentTimeMillis());
    }

    public void setLastTime(long time) {
        preferences.edit().putLong("the_time", time).apply();
    }

    public void setSortBy(int sortBy) {
        preferences.edit().putInt("sort_by", sortBy).apply();
    }

    public int getSortBy() {
        // Defaults are 4 for the sort order and 0 for the paint color when nothing is stored.
        return preferences.getInt("sort_by", 4);
    }

    public int getPaintColor() {
        return preferences.getInt("paint_color", 0);
    }

    public void setPaintColor(int color) {
        preferences.edit().putInt("paint_color", color).apply();
    }

    public void setLockPasscode(String passcode) {
        // Only the StringUtils.encode form is stored; getLockPasscode returns that stored form as
        // is, or an empty string when none is saved.
        preferences.edit().putString("lock_passcode", StringUtils.encode(passcode))
                .apply();
    }

    public String getLockPasscode() {
        return preferences.getString("lock_passcode", "");
    }

    public void clearLockPasscode() {
        preferences.edit().remove("lock_passcode").apply();
    }

    public void enableLock() {
        preferences.edit().putBoolean("lock_enabled", true).apply();
    }

    public String getStatusBarFontColor() {
        return preferences.getString("prefkey_status_bar_font_color", "default");
    }

    public void setStatusBarFontColor(String value) {
        preferences.edit().putString("prefkey_status_bar_font_color", value).apply();
    }

    public boolean shouldShowChangeLogTips() {
        if (showChangeLogTips == null) {
            showChangeLogTips = preferences.getBoolean("show_change_log_tips", true);
        }
        return showChangeLogTips;
    }

    public void dismissChangeLogTips() {
        // No method in this class sets the tip back to true.
        showChangeLogTips = false;
        preferences.edit().putBoolean("show_change_log_tips", false).apply();
    }

    public boolean isNoteListDisplayContent() {
        if (noteListDisplayContent == null) {
            noteListDisplayContent = preferences.getBoolean("note_list_display_content", true);
        }
        return noteListDisplayContent;
    }

    public void setNoteListDisplayContent(boolean noteListDisplayContent) {
        this.noteListDisplayContent = noteListDisplayContent;
        preferences.edit()
                .putBoolean("note_list_display_content", noteListDisplayContent)
                .apply();
    }

    public boolean isFingerPrintEnable() {
        if (fingerPrintEnable == null) {
            fingerPrintEnable = preferences.getBoolean("finger_print_enable", false);
        }
        return fingerPrintEnable;
    }

    public void setFingerPrintEnable(boolean fingerPrintEnable) {
        this.fingerPrintEnable = fingerPrintEnable;
        preferences.edit().putBoolean("finger_print_enable", fingerPrintEnable)
                .apply();
    }

    public boolean isQuestionnaire() {
        if (questionnaire == null) {
            questionnaire = preferences.getBoolean("questionnaire", true);
        }
        return questionnaire;
    }

    public void dismissQuestionnaire() {
        this.questionnaire = false;
        preferences.edit().putBoolean("questionnaire", false).apply();
    }

    public long getInstallTime() {
        if (installTime < 0) {
            // A missing value gives 0, which is then cached, so storage is not read again.
            installTime = preferences.getLong("install_time", 0L);
        }
        return installTime;
    }
}
