/*
 * Runnable, posted by ViewUtils.showKeyboardDelayed, that gives the held view focus when it lacks
 * it and then asks the input method manager to show the soft keyboard implicitly, logging when the
 * request is refused.
 */
package org.quadarix.gnotes.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.quadarix.gnotes.analytics.AppLog;

final class ShowSoftInputRunnable implements Runnable {
    final View view;

    ShowSoftInputRunnable(View view) {
        super();
        this.view = view;
    }

    @Override
    public final void run() {
        // Does nothing when the view has no context; focus comes first so the keyboard request
        // targets the focused view.
        if (view.getContext() != null) {
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            InputMethodManager inputManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                if (!inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
                    AppLog.log("GNotes", "Failed to show soft input method.");
                }
            }
        }
    }
}
