/*
 * Shows short toasts through one shared Toast built on the application instance: the first call
 * creates it and later calls replace its text and show it again, so a new message replaces the
 * shown one instead of queueing. The post methods hand the same work to the application's handler
 * through the runnables in this package.
 */
package org.quadarix.gnotes.util;

import android.app.Application;
import android.widget.Toast;

import org.quadarix.gnotes.GNotesApplication;

public final class ToastUtils {
    private static Application application;

    private static Toast toast;

    static {
        toast = null;
        application = GNotesApplication.getInstance();
    }

	public static void showToast(String message) {
		if (null == toast) {
			toast = Toast.makeText(application, message,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

    public static void showToast(int resId) {
        if (null == toast) {
            toast = Toast.makeText(application, resId,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

	public static void postToast(String message) {
        GNotesApplication.getInstance().getHandler()
				.post(new ToastTextRunnable(message));
	}

    public static void postAuthorizeFailedToast() {
        GNotesApplication.getInstance().getHandler()
                .post(new ToastResourceRunnable());
    }
}
