/*
 * Handles a row tap in LockKindDialog by opening the matching setup dialog, pattern or PIN, and
 * then closing the picker. Each setup dialog gets a callback that reports back through the
 * picker's listener.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;
import android.widget.AdapterView;

import org.quadarix.gnotes.dialog.lock.LockPatternDialog;
import org.quadarix.gnotes.dialog.lock.PatternActionType;
import org.quadarix.gnotes.dialog.lock.PinActionType;
import org.quadarix.gnotes.dialog.lock.PinDialogFragment;

final class LockKindItemClickListener implements AdapterView.OnItemClickListener {

    final LockKindDialog picker;

    LockKindItemClickListener(LockKindDialog picker) {
        this.picker = picker;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LockKindItem item = picker.items.get(position);
        // Any kind other than pattern falls through to the PIN branch.
        if (item.kind == LockKind.pattern) {
            // Shown through the activity's fragment manager, not the picker's own, so dismissing
            // the picker right after does not remove it.
            LockPatternDialog.show(PatternActionType.SETUP,
                    new LockKindPatternCallback(this), picker.activity.getFragmentManager());
            picker.dismiss();
        } else {
            PinDialogFragment.showDialog(PinActionType.SETUP,
                    new LockKindPinCallback(this), picker.activity.getFragmentManager());
            picker.dismiss();
        }
    }
}
