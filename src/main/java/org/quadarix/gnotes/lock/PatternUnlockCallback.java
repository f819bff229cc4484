/*
 * Handles the app-wide pattern unlock dialog. Acceptance restarts the five-minute window from now;
 * a reset finishes the activity and zeroes lockedAt so the lock returns on the next check;
 * dismissal clears unlocking so lockIfTimedOut can show a dialog again.
 */
package org.quadarix.gnotes.lock;

import android.app.Activity;
import org.quadarix.gnotes.dialog.lock.PatternCallback;
import org.quadarix.gnotes.prefs.AppPreferences;

final class PatternUnlockCallback implements PatternCallback {
    final AppLock owner;
    final Activity activity;

    PatternUnlockCallback(AppLock owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onAccepted() {
        AppPreferences.getInstance().setLockedAt(System.currentTimeMillis());
    }

    @Override
    public final void onReset() {
        activity.finish();
        AppPreferences.getInstance().setLockedAt(0L);
    }

    @Override
    public final void onDismissed() {
        owner.unlocking.set(false);
    }
}
