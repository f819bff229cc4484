/*
 * Reacts to the screen turning off, the one action registerScreenOffReceiver subscribes it to, by
 * forcing the app lock and per-note locks back on.
 */
package org.quadarix.gnotes.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.LockPatternUtils;

final class ScreenOffReceiver extends BroadcastReceiver {
    final AppLock owner;

    ScreenOffReceiver(AppLock owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            LockPatternUtils lockUtils = new LockPatternUtils(context);
            if (lockUtils.isLockPatternEnabled() || lockUtils.isLockPasscodeEnabled()) {
                // Zeroing lockedAt makes the next lockIfTimedOut lock at once, when a pattern or
                // PIN is set.
                AppPreferences.getInstance().setLockedAt(0L);
            }
            // Dropping the cache re-locks every note unlocked during this session.
            LockStateCache.cache = null;
        }
    }
}
