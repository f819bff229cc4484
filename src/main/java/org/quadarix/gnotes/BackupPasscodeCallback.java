/*
 * Opens BackupActivity once the PIN dialog accepts the entry. It is started from the preferences
 * activity held by the parent listener. Reset and dismissal do nothing, so cancelling leaves the
 * user on the preferences screen.
 */
package org.quadarix.gnotes;

import android.content.Intent;

import org.quadarix.gnotes.dialog.lock.PatternCallback;

final class BackupPasscodeCallback implements PatternCallback {
    final BackupLockClickListener parent;

    BackupPasscodeCallback(BackupLockClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAccepted() {
        Intent intent = new Intent(this.parent.preferences, BackupActivity.class);
        this.parent.preferences.startActivity(intent);
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDismissed() {
    }
}
