/*
 * Relays the folder lock switch to the presenter's toggleLock.
 */
package org.quadarix.gnotes.fragment;

import android.widget.CompoundButton;

final class FolderEditCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FolderEditFragment fragment;

    FolderEditCheckedListener(FolderEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the call when the switch already matches the presenter, so setting the switch to
        // the current state does not toggle the lock again.
        if (isChecked != fragment.presenter.isLocked()) {
            fragment.presenter.toggleLock(isChecked);
        }
    }
}
