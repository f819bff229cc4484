/*
 * Caches a geocoded address under its image path and, when that path is the image on the current
 * page, shows it in the bottom bar.
 */
package org.quadarix.gnotes.imagebrowser;

import android.text.TextUtils;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.location.GeocodeListener;

final class AddressLoadListener implements GeocodeListener {
    final ExpandImageActivity activity;

    AddressLoadListener(ExpandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAddressResolved(String url, String address) {
        activity.addressCache.put(url, address);
        int index = activity.imagePager.getCurrentItem();
        Attachment2 image = activity.pagerAdapter.getItemAt(index);
        // A result for another page is only cached; PageChangeListener shows it once that page is
        // selected.
        if (image != null && TextUtils.equals(image.localPath, url)) {
            activity.addressView.setText(address);
            activity.showBottomAnimator.start();
        }
    }
}
