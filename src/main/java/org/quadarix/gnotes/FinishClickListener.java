package org.quadarix.gnotes;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final FileBrowserActivity activity;

    FinishClickListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the browser with no result.
        activity.finish();
    }
}
