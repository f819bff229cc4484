/*
 * The toolbar rotate button turns the current page's image a quarter turn through its fragment;
 * nothing happens when that fragment is not found.
 */
package org.quadarix.gnotes.imagebrowser;

import android.view.View;

final class RotateClickListener implements View.OnClickListener {
    final ExpandImageActivity activity;

    RotateClickListener(ExpandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ImageFragment imageFragment = (ImageFragment) activity.pagerAdapter.getFragment(activity.imagePager.getCurrentItem());

        if (imageFragment != null) {
            imageFragment.rotateImage();
        }
    }
}
