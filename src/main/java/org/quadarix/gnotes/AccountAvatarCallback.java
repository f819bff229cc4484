/*
 * Shows the avatar that the account screen receives, or a short failure toast when no image can be
 * shown.
 */
package org.quadarix.gnotes;

import android.graphics.Bitmap;
import android.widget.Toast;

import org.quadarix.gnotes.account.avatar.AvatarCallback;

final class AccountAvatarCallback implements AvatarCallback {
    final AccountInfoActivity activity;

    AccountAvatarCallback(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvatarReady(Bitmap bitmap) {
        // Both checks must pass: a null bitmap or a null avatarView falls through to the toast.
        // The 0 duration is Toast.LENGTH_SHORT.
        if (bitmap != null && this.activity.avatarView != null) {
            this.activity.avatarView.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this.activity, R.string.uploading_avatar_fail, 0).show();
        }

    }
}
