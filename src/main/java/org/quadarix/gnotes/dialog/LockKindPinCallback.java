/*
 * Relays the result of PIN setup to LockKindDialog's listener: acceptance reports onPinSet, reset
 * reports onCancel, and dismissal does nothing.
 */
package org.quadarix.gnotes.dialog;

import org.quadarix.gnotes.dialog.lock.PatternCallback;

/**
 * Implements PatternCallback, because PinDialogFragment.showDialog accepts that type as well.
 */
final class LockKindPinCallback implements PatternCallback {

    final LockKindItemClickListener itemClickListener;

    LockKindPinCallback(LockKindItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onAccepted() {
        if (itemClickListener.picker.listener != null) {
            itemClickListener.picker.listener.onPinSet();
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
