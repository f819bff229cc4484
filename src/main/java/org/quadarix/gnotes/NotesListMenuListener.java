/*
 * Handles the notes list toolbar and options menu. Navigation toggles the folder drawer and search
 * opens the search screen. The sync button, the sync-error icon and the sync menu item start a
 * manual sync tied to the fragment's root view. The menu also switches between two display types,
 * toggles whether rows show note content, starts sort mode, locks the app and opens a promotion or
 * a store page. Actions that touch the note list are skipped when its fragment is absent.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import org.quadarix.gnotes.actionbar.NoteListListener;
import org.quadarix.gnotes.analytics.Analytics;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.promotion.PromotionAppStoreActivity;
import org.quadarix.gnotes.promotion.PromotionWebCache;
import org.quadarix.gnotes.signin.SyncSuggestionManager;
import org.quadarix.gnotes.sync.SyncHelper;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.SystemUtils;

final class NotesListMenuListener implements NoteListListener {

    final NotesListActivity activity;

    NotesListMenuListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavigationClick() {
        activity.toggleFolder();
    }

    @Override
    public void onSyncErrorClick() {
        // The error event is logged even when no fragment exists and no sync starts.
        GoogleAnalyticsHelper.sendEvent("sync", "manual", "error");
        if (activity.noteListFragment != null) {
            SyncHelper.getInstance().syncManual(activity,
                    activity.noteListFragment.getRootView());
        }
    }

    @Override
    public void onSearchClick() {
        activity.startActivity(new Intent(activity, GNotesSearchActivity.class));
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int type;
        switch (item.getItemId()) {
            case R.id.sync: {
                GoogleAnalyticsHelper.sendEvent("sync", "manual", "menu");
                // The local-mode suggestion goes first: if it reports the click as handled, no
                // manual sync starts.
                boolean handled = SyncSuggestionManager.getInstance()
                        .showLocalModeSuggestion(activity);
                if (!handled) {
                    if (activity.noteListFragment != null) {
                        SyncHelper.getInstance().syncManual(activity,
                                activity.noteListFragment.getRootView());
                    }
                }
                break;
            }
            case R.id.view_type: {
                if (activity.noteListFragment != null) {
                    // Switches to thumbnail (2) unless already shown, otherwise back to list (1)
                    type = 1;
                    // Traced: a stored 2 gives type 1, while a stored 1, or any other value, gives
                    // 2.
                    if (AppPreferences.getInstance()
                            .getDisplayBy() != 2) {
                        type = 2;
                    }
                    // The new type is saved first; then the list reloads and the title and menu
                    // are updated to match it.
                    AppPreferences.getInstance().setDisplayBy(type);
                    activity.noteListFragment.reload();
                    activity.navigationHelper.setViewTypeTitle(type);
                    activity.navigationHelper.updateListViewTypeMenu();
                    GoogleAnalyticsHelper.sendEvent("home", "view",
                            (type == 2) ? "thumbnail" : "list");
                }
                break;
            }
            case R.id.sort_by:
                activity.touchInterceptor.startSortActionMode();
                break;
            case R.id.list_view_type: {
                if (activity.noteListFragment != null) {
                    boolean listContent = AppPreferences.getInstance()
                            .isNoteListDisplayContent();
                    // Flips the stored flag, so true (logged as "abstract") becomes false (logged
                    // as "title") and the other way round.
                    listContent = !listContent;
                    AppPreferences.getInstance().setNoteListDisplayContent(listContent);
                    activity.noteListFragment.reload();
                    activity.navigationHelper.updateListViewTypeMenu();
                    GoogleAnalyticsHelper.sendEvent("home", "list_view",
                            listContent ? "abstract" : "title");
                }
                break;
            }
            case R.id.lock: {
                // Resets the app lock and closes this screen.
                AppLock.getInstance().resetLock();
                activity.finish();
                break;
            }
            case R.id.promotion: {
                // With a cached promotion, the promotion screen opens with intent_start_from set
                // to 5 and the switch ends right away; otherwise a store page opens.
                if (PromotionWebCache.hasCachedPromotion()) {
                    Intent intent = new Intent(activity,
                            PromotionAppStoreActivity.class);
                    intent.putExtra("intent_start_from", 5);
                    activity.startActivityForResult(intent, 0);
                    Analytics.trackEvent(activity, "option_menu", "enter");
                    break;
                } else if (SystemUtils.isSimplifiedChinese()) {
                    Analytics.trackEvent(activity, "market", "option_menu");
                    Uri mHostUri = Uri
                            .parse("market://details?id=cn.ticktick.task");
                    CommonUtils.startActivitySafely(activity,
                            new Intent(Intent.ACTION_VIEW, mHostUri),
                            R.string.android_market_not_find);
                } else {
                    Analytics.trackEvent(activity, "market", "option_menu");
                    Uri mHostUri = Uri
                            .parse("market://details?id=com.ticktick.task");
                    CommonUtils.startActivitySafely(activity,
                            new Intent(Intent.ACTION_VIEW, mHostUri),
                            R.string.android_market_not_find);
                }
                // Reached only from the two store-page branches, because the cached-promotion
                // branch breaks out earlier.
                new PromotionWebCache(activity).loadPromotionCache();
                break;
            }
        }
        // Returns false for every item, whether it was handled or not.
        return false;
    }

    @Override
    public void onSyncClick() {
        GoogleAnalyticsHelper.sendEvent("sync", "manual", "btn");
        // Same suggestion-first rule as the sync menu item, but logged with the "btn" label.
        boolean handled = SyncSuggestionManager.getInstance()
                .showLocalModeSuggestion(activity);
        if (!handled) {
            if (activity.noteListFragment != null) {
                SyncHelper.getInstance().syncManual(activity,
                        activity.noteListFragment.getRootView());
            }
        }
    }
}
