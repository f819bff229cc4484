/*
 * Click handler built with the calendar activity and its dialog; a click closes the dialog, then
 * hands the activity to PromotionManager to open the store page.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.promotion.PromotionManager;
import org.quadarix.widget.GNotesDialog;

/**
 * "More repeat reminders": closes the dialog and opens the partner to-do app's store page, the
 * app that offers them.
 */
final class MoreRepeatReminderClickListener implements View.OnClickListener {

    final CalendarActivity activity;
    final GNotesDialog dialog;

    MoreRepeatReminderClickListener(CalendarActivity activity, GNotesDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is already gone when the user returns from the store.
        dialog.dismiss();
        PromotionManager.openStorePage(activity);
    }
}
