/*
 * Opens the backup screen from preferences. It first asks for the unlock gesture if any folder of
 * the current account has is_lock equal to 2. The folder query runs on the application's database.
 * When it finds rows, a pattern or PIN dialog gets a callback that opens BackupActivity on
 * success. Otherwise the activity starts at once.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.preference.Preference;

import java.util.List;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.data.FolderColumn;
import org.quadarix.gnotes.dialog.lock.LockPatternDialog;
import org.quadarix.gnotes.dialog.lock.PatternActionType;
import org.quadarix.gnotes.dialog.lock.PinActionType;
import org.quadarix.gnotes.dialog.lock.PinDialogFragment;

final class BackupLockClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferences preferences;

    BackupLockClickListener(GNotesPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        long accountId = GNotesApplication.getInstance().getAccountId();
        String selection = FolderColumn.is_lock.name() + "=? ";
        String[] selectionArgs = new String[]{String.valueOf(2)};
        // Matching folders are read for the current account id only.
        List<Folder2> folders = Folder2.queryFolders(accountId, selection, selectionArgs, GNotesApplication.getInstance().getDatabase());
        // Locked folders exist: unlock first before opening the backup screen
        if (folders != null && folders.size() > 0) {
            // The pattern lock is checked first. If neither pattern nor passcode lock is enabled,
            // nothing opens at all.
            if (this.preferences.lockPatternUtils.isLockPatternEnabled()) {
                LockPatternDialog.show(PatternActionType.UNLOCK, new BackupPatternCallback(this), this.preferences.getFragmentManager());
            } else if (this.preferences.lockPatternUtils.isLockPasscodeEnabled()) {
                PinDialogFragment.showDialog(PinActionType.UNLOCK, new BackupPasscodeCallback(this), this.preferences.getFragmentManager());
            }
        } else {
            Intent intent = new Intent(this.preferences, BackupActivity.class);
            this.preferences.startActivity(intent);
        }

        return true;
    }
}
