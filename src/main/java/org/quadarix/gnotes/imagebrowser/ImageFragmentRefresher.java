/*
 * Passes a view update on to the fragment's host as a refresh, and does nothing when no host is
 * attached.
 */
package org.quadarix.gnotes.imagebrowser;

final class ImageFragmentRefresher implements UpdateListener {
    final ImageFragment imageFragment;

    ImageFragmentRefresher(ImageFragment fragment) {
        this.imageFragment = fragment;
    }

    @Override
    public final void onUpdate() {
        if (imageFragment.host != null) {
            imageFragment.host.refresh();
        }
    }
}
