/*
 * Holds one SharedPreferences reference, filled by init. Every getter and setter uses it directly,
 * so a call before init fails with a NullPointerException. Setters use apply, which updates memory
 * at once and writes to disk in the background. Keys suffixed with the account id (theme, mail
 * checkpoints, sync time, unsynced flag) give each account its own value. The id is read again at
 * each call, so these keys follow an account switch without another init.
 */
package org.quadarix.gnotes.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.util.TextHelper;

/**
 * Typed access to the settings in the default SharedPreferences: display, sync, maintenance flags
 * and per-account sync checkpoints. init binds it to the application and must run first (the
 * application does it at start). List settings (theme, font, image sizes, calendar start) are kept
 * as strings, as preference screens store them.
 */
public final class PreferenceStore {

    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static PreferenceStore instance;

    /**
     * Null until init runs.
     */
    private SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public void init() {
        preferences = PreferenceManager.getDefaultSharedPreferences(GNotesApplication.getInstance());
    }

    private long accountId() {
        // Read at each call rather than cached, so the per-account keys always use the current
        // account.
        return GNotesApplication.getInstance().getAccountId();
    }

    // Database and file maintenance flags, set by the database upgrade.

    public boolean needDbUpdate() {
        return preferences.getBoolean("need_db_update", false);
    }

    public boolean needStructuring() {
        return preferences.getBoolean("need_structuring", false);
    }

    public void clearNeedStructuring() {
        // Removing the key makes needStructuring fall back to its default, false.
        preferences.edit().remove("need_structuring").apply();
    }

    public boolean needRenameAttachmentPath() {
        return preferences.getBoolean("need_rename_attachment_path", false);
    }

    public void clearNeedRenameAttachmentPath() {
        // Removing the key makes needRenameAttachmentPath fall back to false.
        preferences.edit().remove("need_rename_attachment_path").apply();
    }

    public long getCurrentUserId() {
        // 0 when no user id is stored.
        return preferences.getLong("current_user_id", 0L);
    }

    public void clearCurrentUserId() {
        preferences.edit().remove("current_user_id").apply();
    }

    // Appearance. The theme is kept per account ("prefkey_theme_<id>"), 0 being the default.

    public int getTheme() {
        // For account 7 the key is "prefkey_theme_7"; a missing key reads as "0".
        return TextHelper.parseIntOrZero(preferences.getString("prefkey_theme_" + accountId(), "0"));
    }

    public void setTheme(String theme) {
        preferences.edit().putString("prefkey_theme_" + accountId(), theme).apply();
    }

    /** 0 small, 1 normal, 2 large, 3 huge. */
    public int getFontScheme() {
        // Unset reads as "1", normal.
        return TextHelper.parseIntOrZero(preferences.getString("prefkey_font_scheme", "1"));
    }

    public void setFontScheme(String scheme) {
        preferences.edit().putString("prefkey_font_scheme", scheme).apply();
    }

    public boolean isNotificationOngoing() {
        return preferences.getBoolean("prefkey_notification_ongoing", false);
    }

    /** First day of the week of the calendar: "0" Sunday, "1" Monday, "2" Saturday. */
    public String getCalendarFow() {
        return preferences.getString("prefkey_calendar_fow", "0");
    }

    public void setCalendarFow(String dayOfWeek) {
        preferences.edit().putString("prefkey_calendar_fow", dayOfWeek).apply();
    }

    // The drawer's labels.

    public boolean isAllLabelVisible() {
        // The three label-visibility flags default to true, so every label shows until it is
        // turned off.
        return preferences.getBoolean("all_label_visible", true);
    }

    public void setAllLabelVisible(boolean visible) {
        preferences.edit().putBoolean("all_label_visible", visible).apply();
    }

    public boolean isUncategoryLabelVisible() {
        return preferences.getBoolean("uncategory_label_visible", true);
    }

    public void setUncategoryLabelVisible(boolean visible) {
        preferences.edit().putBoolean("uncategory_label_visible", visible).apply();
    }

    public boolean isTagLabelVisible() {
        return preferences.getBoolean("tag_label_visible", true);
    }

    public void setTagLabelVisible(boolean visible) {
        preferences.edit().putBoolean("tag_label_visible", visible).apply();
    }

    /** True while the tag group of the drawer is expanded. */
    public boolean isTagFolded() {
        return preferences.getBoolean("tag_folded", true);
    }

    public void setTagFolded(boolean expanded) {
        preferences.edit().putBoolean("tag_folded", expanded).apply();
    }

    /** The sort type of tag lists, numbered as in SqlClauseBuilder.getOrderByClause. */
    public int getTagSortType() {
        // 4 when never set.
        return preferences.getInt("tag_sort_type", 4);
    }

    public void setTagSortType(Integer sortType) {
        // The Integer is unboxed, so a null sortType throws.
        preferences.edit().putInt("tag_sort_type", sortType).apply();
    }

    /** The list last shown: its list type ("current_book_id") and sub id. */
    public void setCurrentNoteListIdentifier(NoteListIdentifier identifier) {
        // Both values go through one editor and are applied together.
        preferences.edit()
                .putLong("current_book_id", identifier.getListType())
                .putLong("current_list_sub_id", identifier.getSubId())
                .apply();
    }

    /** The list last shown, of the current account; all notes at first. */
    public NoteListIdentifier getCurrentNoteListIdentifier() {
        // The stored keys carry no account id; the account is attached from accountId at read
        // time. Both values default to 0.
        NoteListIdentifier identifier = NoteListIdentifier.createFor(accountId(),
                preferences.getLong("current_book_id", 0L));
        identifier.setSubId(preferences.getLong("current_list_sub_id", 0L));
        return identifier;
    }

    // Sync.

    public boolean isSyncManually() {
        // False when unset, so sync is automatic by default.
        return preferences.getBoolean("prefkey_sync_manually", false);
    }

    public void setSyncManually(boolean manually) {
        preferences.edit().putBoolean("prefkey_sync_manually", manually).apply();
    }

    public boolean isWifiOnly() {
        return preferences.getBoolean("prefkey_sync_wifi_only", false);
    }

    public boolean isSyncTipsAllowed() {
        return preferences.getBoolean("sync_tips", true);
    }

    public void disableSyncTips() {
        // Writes false rather than removing the key, because the default is true.
        preferences.edit().putBoolean("sync_tips", false).apply();
    }

    /** Image size for mail accounts: "1" small, "2" medium, "3" original. */
    public int getImageSize() {
        // Unset reads as "2", medium.
        return TextHelper.parseIntOrZero(preferences.getString("image_size", "2"));
    }

    public void setImageSize(String size) {
        preferences.edit().putString("image_size", size).apply();
    }

    /** Image size for the notes server: "1" small, "2" medium, "3" original (a Pro feature). */
    public int getImageSizeSbj() {
        return TextHelper.parseIntOrZero(preferences.getString("image_size_sbj", "2"));
    }

    public void setImageSizeSbj(String size) {
        preferences.edit().putString("image_size_sbj", size).apply();
    }

    /** The edge in pixels photos are scaled to before upload; 0 sends them as they are. */
    public int getImageWidthSbj() {
        // Example: stored "1" gives 640, "3" gives 0, and "2" or any other value gives 1280.
        switch (getImageSizeSbj()) {
            case 1:
                return 640;
            case 3:
                return 0;
            default:
                return 1280;
        }
    }

    // Mail sync position of the current account.

    public String getAccountStartCheckpoint() {
        // Kept as a string; "0" until the account has a checkpoint.
        return preferences.getString("prefkey_account_start_checkpoint_" + accountId(), "0");
    }

    public void setAccountStartCheckpoint(String checkpoint) {
        preferences.edit().putString("prefkey_account_start_checkpoint_" + accountId(), checkpoint)
                .apply();
    }

    public String getAccountEndCheckpoint() {
        return preferences.getString("prefkey_account_end_checkpoint_" + accountId(), "0");
    }

    public void setAccountEndCheckpoint(String checkpoint) {
        preferences.edit().putString("prefkey_account_end_checkpoint_" + accountId(), checkpoint)
                .apply();
    }

    public void setAccountSyncTime(long time) {
        // The key is per account, for example "prefkey_account_sync_time_7".
        preferences.edit().putLong("prefkey_account_sync_time_" + accountId(), time).apply();
    }

    public void setHasMoreUnsynced(boolean hasMore) {
        preferences.edit().putBoolean("has_more_unsynced_" + accountId(), hasMore).apply();
    }

    // Backups.

    public long getLastAutobackupTime() {
        // 0 when no automatic backup has been recorded.
        return preferences.getLong("last_autobackup_time", 0L);
    }

    public void setLastAutobackupTime(long time) {
        preferences.edit().putLong("last_autobackup_time", time).apply();
    }
}
