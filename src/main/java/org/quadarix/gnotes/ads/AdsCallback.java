/*
 * Callback that AdsPlaceHolderLayout uses to report that a touch on the ad container has ended.
 */
package org.quadarix.gnotes.ads;

public interface AdsCallback {
    void onClose();
}
