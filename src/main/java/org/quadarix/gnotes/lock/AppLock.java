/*
 * Keeps the app-wide lock and the per-note locks of locked folders. lockIfTimedOut shows a pattern
 * or PIN dialog once more than five minutes have passed since the stored lockedAt time, while
 * refreshLockTime, the unlock callbacks and the screen-off receiver move that time forward or back
 * to zero. The unlocking flag keeps a second dialog from opening while one is on screen and is
 * cleared by the app-unlock callbacks on dismissal. Per-note states live in LockStateCache, which
 * is rebuilt from FolderManager after clearNoteStates or a screen-off event drops it.
 */
package org.quadarix.gnotes.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.dialog.lock.LockPatternDialog;
import org.quadarix.gnotes.dialog.lock.PatternActionType;
import org.quadarix.gnotes.dialog.lock.PinActionType;
import org.quadarix.gnotes.dialog.lock.PinDialogFragment;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.LockPatternUtils;

public final class AppLock {
    /**
     * Created on the first getInstance call, with no locking around the null check.
     */
    private static AppLock instance;
    private BroadcastReceiver screenOffReceiver;
    private LockPatternUtils lockUtils;

    /**
     * Read by LockStateCache to list the locked folders of the current account.
     */
    FolderManager noteCache;
    /**
     * True while an app-unlock dialog is showing; it also blocks showUnlockDialog.
     */
    AtomicBoolean unlocking;

    public static AppLock getInstance() {
        if (instance == null) {
            instance = new AppLock();
        }
        return instance;
    }

    private AppLock() {
        unlocking = new AtomicBoolean(false);
        screenOffReceiver = new ScreenOffReceiver(this);
        noteCache = new FolderManager();
        lockUtils = new LockPatternUtils(GNotesApplication.getInstance());
    }

    public final boolean isLockEnabled() {
        return lockUtils.isLockPasscodeEnabled() || lockUtils.isLockPatternEnabled();
    }

    public final void lockIfTimedOut(Activity activity) {
        // A lockedAt of 0 always counts as timed out, since now minus 0 exceeds 300000 ms; a
        // lockedAt set 6 minutes ago also locks, one set 4 minutes ago does not.
        if (!unlocking.get() && AppPreferences.getInstance().isLockApplication() &&
                (lockUtils.isLockPatternEnabled() || lockUtils.isLockPasscodeEnabled()) &&
                (System.currentTimeMillis() - AppPreferences.getInstance().getLockedAt() > 5 * 60 * 1000)) {
            // A pattern takes precedence when both a pattern and a PIN are set.
            if (lockUtils.isLockPatternEnabled()) {
                LockPatternDialog dialog = LockPatternDialog.newInstance(PatternActionType.UNLOCK, false);
                dialog.setCustomMessage(activity.getString(R.string.lock_header_text_passcode, activity.getString(R.string.app_name)));
                dialog.setCallback(new PatternUnlockCallback(this, activity));
                // unlocking is set only when a dialog is shown, as only a shown dialog clears it.
                if (!activity.isFinishing()) {
                    unlocking.set(true);
                    dialog.show(activity.getFragmentManager(), "LockPatternSetDialog");
                }
            } else if (lockUtils.isLockPasscodeEnabled()) {
                PinDialogFragment dialog = PinDialogFragment.newInstance(PinActionType.UNLOCK, false);
                dialog.setHeaderText(activity.getString(R.string.lock_header_text_passcode, activity.getString(R.string.app_name)));
                dialog.setCallback(new PinUnlockCallback(this, activity));
                if (!activity.isFinishing()) {
                    unlocking.set(true);
                    dialog.show(activity.getFragmentManager(), "LockPinDialog");
                }
            }
        }
    }

    public final void refreshLockTime() {
        if (!AppPreferences.getInstance().isLockApplication() ||
                (!lockUtils.isLockPatternEnabled() && !lockUtils.isLockPasscodeEnabled())) {
            return;
        }
        // The time is only pushed forward while still inside the five-minute window; once it has
        // run out the old value stays, so the next lockIfTimedOut still locks. For example
        // lockedAt 4 minutes ago becomes now, 6 minutes ago is left alone.
        if (System.currentTimeMillis() - AppPreferences.getInstance().getLockedAt() < 5 * 60 * 1000) {
            AppPreferences.getInstance().setLockedAt(System.currentTimeMillis());
        }
    }

    /**
     * Clears the dialog flag and zeroes lockedAt so the next lockIfTimedOut check locks, and
     * forgets all per-note unlocks.
     */
    public final void resetLock() {
        unlocking.set(false);
        AppPreferences.getInstance().setLockedAt(0L);
        clearNoteStates();
    }

    public final void requestNoteUnlock(long id, String title, Activity activity, UnlockListener listener) {
        // Asks only for notes the cache maps to true; unknown or already unlocked notes get no
        // dialog and the listener is not called.
        if (LockStateCache.loadCache().containsKey(id) && LockStateCache.loadCache().get(id)) {
            showUnlockDialog(id, title, activity, listener);
        }
    }

    public final void requestNoteUnlockById(Folder2 note, Activity activity, UnlockListener listener) {
        // Unlike requestNoteUnlock, this shows the dialog whatever the cached state.
        showUnlockDialog(note.rowId, note.name, activity, listener);
    }

    private void showUnlockDialog(long id, String title, Activity activity, UnlockListener listener) {
        // Does nothing while the app-unlock dialog is up; these per-note dialogs do not set
        // unlocking themselves.
        if (!unlocking.get()) {
            if (lockUtils.isLockPatternEnabled()) {
                LockPatternDialog dialog = LockPatternDialog.newInstance(PatternActionType.UNLOCK, true);
                dialog.setCustomMessage(activity.getString(R.string.unlock_by_password, title));
                dialog.setCallback(new NoteUnlockPatternCallback(this, id, listener));
                dialog.show(activity.getFragmentManager(), "LockPatternSetDialog");
            } else if (lockUtils.isLockPasscodeEnabled()) {
                PinDialogFragment dialog = PinDialogFragment.newInstance(PinActionType.UNLOCK, true);
                dialog.setHeaderText(activity.getString(R.string.unlock_by_password, title));
                dialog.setCallback(new NoteUnlockPinCallback(this, id, listener));
                dialog.show(activity.getFragmentManager(), "LockPinDialog");
            }
        }
    }

    public final void registerScreenOffReceiver() {
        GNotesApplication.getInstance().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public final void unregisterScreenOffReceiver() {
        GNotesApplication.getInstance().unregisterReceiver(screenOffReceiver);
        // Dropping the cache means notes unlocked so far come back locked on the next load.
        clearNoteStates();
    }

    /**
     * Only ids present in the cache with the value false count as unlocked; unknown ids return
     * false.
     */
    public static boolean isNoteUnlocked(long id) {
        if (LockStateCache.loadCache().containsKey(id)) {
            return !LockStateCache.loadCache().get(id);
        }
        return false;
    }

    public static void markNoteUnlocked(long id) {
        LockStateCache.loadCache().put(id, false);
    }

    public static void markNoteLocked(long id) {
        LockStateCache.loadCache().put(id, true);
    }

    /**
     * Collects ids whose cached value is true, skipping -1; reading the cache first rebuilds it if
     * it was cleared.
     */
    public static ArrayList<Long> getUnlockedNoteIds() {
        ArrayList<Long> unlockedIds = new ArrayList<>();
        Map<Long, Boolean> cache = LockStateCache.loadCache();
        Set<Long> ids = cache.keySet();
        for (long id : ids) {
            if (id != -1 && cache.containsKey(id) && cache.get(id) == true) {
                unlockedIds.add(id);
            }
        }
        return unlockedIds;
    }

    public static void clearNoteStates() {
        // The next loadCache call rebuilds the map from the stored locked folders.
        LockStateCache.cache = null;
    }
}
