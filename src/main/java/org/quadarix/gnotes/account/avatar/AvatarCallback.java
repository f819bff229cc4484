/*
 * Callback interface through which avatar code hands over a ready bitmap.
 */
package org.quadarix.gnotes.account.avatar;

import android.graphics.Bitmap;

public interface AvatarCallback {
    void onAvatarReady(Bitmap bitmap);
}
