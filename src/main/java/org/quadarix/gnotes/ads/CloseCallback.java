/*
 * Connects the container's close callback to AdsBase.markHidden on the captured ad.
 */
package org.quadarix.gnotes.ads;

final class CloseCallback implements AdsCallback {
    final AdsBase ads;

    CloseCallback(AdsBase ads) {
        this.ads = ads;
    }

    @Override
    public final void onClose() {
        this.ads.markHidden();
    }
}
