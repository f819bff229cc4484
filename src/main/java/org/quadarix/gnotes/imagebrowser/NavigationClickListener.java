/*
 * The toolbar navigation button closes the browser through finishBrowsing, which sets the result
 * and the fade transition.
 */
package org.quadarix.gnotes.imagebrowser;

import android.view.View;

final class NavigationClickListener implements View.OnClickListener {
    final ExpandImageActivity activity;

    NavigationClickListener(ExpandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishBrowsing();
    }
}
