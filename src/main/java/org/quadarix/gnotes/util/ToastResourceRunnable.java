/*
 * Runnable that shows the string resource R.string.preferences_authorize_faild through
 * ToastUtils.showToast; ToastUtils.postAuthorizeFailedToast posts it.
 */
package org.quadarix.gnotes.util;

import org.quadarix.gnotes.R;

final class ToastResourceRunnable implements Runnable {
    final int messageResId;
    ToastResourceRunnable() {
        super();
        messageResId = R.string.preferences_authorize_faild;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(messageResId);
    }
}
