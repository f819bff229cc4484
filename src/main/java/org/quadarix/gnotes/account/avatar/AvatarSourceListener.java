/*
 * Handles the picker dialog choice by launching camera capture or a gallery pick for result on the
 * manager's activity, using the request codes that AvatarManager.onActivityResult switches on.
 * Each launch needs the write-storage permission check to pass, otherwise nothing is launched. The
 * dialog is dismissed whichever item was chosen.
 */
package org.quadarix.gnotes.account.avatar;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.widget.GNotesDialog;

final class AvatarSourceListener implements GNotesDialog.GNotesDialogListItemOnClickListener {
    final AvatarManager manager;

    AvatarSourceListener(AvatarManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(Dialog dialog, int which) {
        switch (which) {
            // Camera: EXTRA_OUTPUT points at tempAvatarFile, so the photo lands there and the
            // 10001 branch reads that file rather than the returned intent.
            case 0:
                if (PermissionHelper.checkPermissions(
                        manager.activity, Permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(AvatarManager.tempAvatarFile));
                    ActivityUtils.startActivityForResultSafely(manager.activity, intent, 10001);
                }
                break;
            // Gallery: ACTION_PICK over external images; the 10000 branch reads the chosen URI
            // from the result data.
            case 1:
                if (PermissionHelper.checkPermissions(
                        manager.activity, Permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    ActivityUtils.startActivityForResultSafely(manager.activity, intent, 10000);
                }
                break;
        }
        // Runs for every index, including ones that launch nothing.
        dialog.dismiss();
    }
}
