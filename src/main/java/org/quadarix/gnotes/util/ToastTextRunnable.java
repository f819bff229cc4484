/*
 * Runnable that carries a text and shows it through ToastUtils.showToast; ToastUtils.postToast
 * posts it.
 */
package org.quadarix.gnotes.util;

final class ToastTextRunnable implements Runnable {
    final String text;

    ToastTextRunnable(String text) {
        super();
        this.text = text;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(text);
    }
}
