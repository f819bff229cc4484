package org.quadarix.gnotes;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen with no result (the file browser, the splash).
 */
final class FinishClickListener implements View.OnClickListener {
    final Activity activity;

    FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
