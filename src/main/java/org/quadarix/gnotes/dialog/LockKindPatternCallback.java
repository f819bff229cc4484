/*
 * Relays the result of pattern setup to LockKindDialog's listener: acceptance becomes
 * onPatternSet, reset becomes onCancel, and dismissal is ignored.
 */
package org.quadarix.gnotes.dialog;

import org.quadarix.gnotes.dialog.lock.PatternCallback;

final class LockKindPatternCallback implements PatternCallback {

    final LockKindItemClickListener itemClickListener;

    LockKindPatternCallback(LockKindItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onAccepted() {
        // The listener is reached through the click listener's picker, which keeps the reference
        // after the picker is dismissed.
        if (itemClickListener.picker.listener != null) {
            itemClickListener.picker.listener.onPatternSet();
        }
    }

    @Override
    public void onReset() {
        if (itemClickListener.picker.listener != null) {
            itemClickListener.picker.listener.onCancel();
        }
    }

    @Override
    public void onDismissed() {
    }

}
