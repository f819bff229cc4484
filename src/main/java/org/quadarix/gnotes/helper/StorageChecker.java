/*
 * Static checks for free storage that warn the user when space runs out. checkStorageForSave
 * toasts and returns false when internal or usable external space is zero or less.
 * checkStorageAvailable fails only on negative internal space; it shows a dialog for an Activity
 * and a toast for any other Context.
 */
package org.quadarix.gnotes.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.widget.GNotesDialog;

public final class StorageChecker {

    public static boolean checkStorageForSave(Context context) {
        boolean enough = true;
        final long dataSize =
                FileUtils.getDataFreeSpace();
        // External storage counts as usable when it is mounted, or when it is not removable,
        // meaning built-in.
        boolean isExternalMounted =
                (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        || !Environment.isExternalStorageRemovable());

        // Saving needs free internal space and, when external storage is usable, free space there too
        if (dataSize <= 0 || (isExternalMounted && FileUtils.getSdCardFreeSpace() <= 0)) {
            Toast.makeText(context,
                    R.string.toast_low_storage_save, Toast.LENGTH_SHORT).show();
            enough = false;
        }
        return enough;
    }

    public static boolean checkStorageAvailable(Context context) {
        boolean available = true;
        // Only a negative value fails here, so zero free space passes, unlike checkStorageForSave,
        // which fails at zero.
        if (FileUtils.getDataFreeSpace() < 0) {
            available = false;
            // The dialog needs an Activity context; other contexts get a toast instead.
            if (context instanceof Activity) {
                GNotesDialog builder = new GNotesDialog(context);
                builder.setTitle(R.string.dialog_title_no_storage);
                builder.setMessage(R.string.dialog_message_no_storage);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            } else {
                Toast.makeText(context, R.string.toast_no_storage, Toast.LENGTH_SHORT).show();
            }
        }
        return available;
    }
}
