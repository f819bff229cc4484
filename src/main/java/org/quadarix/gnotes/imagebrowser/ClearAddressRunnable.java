/*
 * Empties the address text, posted 400 ms after a hide starts, so refresh() then treats the page
 * as having no address.
 */
package org.quadarix.gnotes.imagebrowser;

final class ClearAddressRunnable implements Runnable {
    final PageChangeListener parent;

    ClearAddressRunnable(PageChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.activity.addressView.setText("");
    }
}
