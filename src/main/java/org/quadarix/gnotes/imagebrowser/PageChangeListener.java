/*
 * On each page change, refits that page's image and shows its cached address in the bottom bar, or
 * hides the bar and clears the text 400 ms later.
 */
package org.quadarix.gnotes.imagebrowser;

import android.text.TextUtils;

import org.quadarix.gnotes.attachment.Attachment2;

final class PageChangeListener implements PageChangeListener2 {
    final ExpandImageActivity activity;

    PageChangeListener(ExpandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // When getFragment gives null, no refit happens.
        ImageFragment f = (ImageFragment) activity.pagerAdapter.getFragment(position);
        if (f != null) {
            f.fitImage();
        }

        Attachment2 image = activity.pagerAdapter.getItemAt(position);
        String address = null;
        if (image != null && !TextUtils.isEmpty(image.localPath)) {
            address = activity.addressCache.get(image.localPath);
        }

        // A page without a local path or a cached address counts as having no address.
        if (!TextUtils.isEmpty(address)) {
            activity.addressView.setText(address);
            activity.showBottomAnimator.start();
        } else {
            activity.hideBottomAnimator.start();
            activity.handler.postDelayed(new ClearAddressRunnable(this), 400);
        }
    }
}
