/*
 * Passes keyboard open and close changes to the detail activity's header mode, along with the new
 * open state.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.keyboard.KeyboardVisibilityListener;

final class DetailSettingCallback implements KeyboardVisibilityListener {
    final GNotesDetailActivity activity;

    DetailSettingCallback(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isOpen) {
        GNotesDetailActivity.applyHeaderMode(this.activity, isOpen);
    }
}
