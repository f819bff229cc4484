/*
 * Starts the scroll view's scroller task when a finger lifts; returning false lets the scroll view
 * handle the touch as usual.
 */
package org.quadarix.gnotes;

import android.view.MotionEvent;
import android.view.View;

final class UserUpgradeTouchListener implements View.OnTouchListener {
    final UserUpgradeActivity activity;

    UserUpgradeTouchListener(UserUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.scrollView.startScrollerTask();
        }
        return false;
    }
}
