/*
 * Click listener that, on each click, finishes the held activity through ActivityUtils and then
 * dismisses the held dialog, in that order.
 */
package org.quadarix.gnotes.util;

import android.app.Activity;
import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class DismissDialogClickListener implements View.OnClickListener {
    final Activity activity;
    final GNotesDialog dialog;

    DismissDialogClickListener(Activity activity, GNotesDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ActivityUtils.finishActivity(activity);
        dialog.dismiss();
    }
}
