/*
 * Runs once a notify step is done. It refreshes the detail list and then opens the date-time
 * picker when that is allowed.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.helper.NotifyDoneListener;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;

final class ReminderCheckCallback implements NotifyDoneListener {
    final GNotesDetailActivity activity;

    ReminderCheckCallback(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void notifyDone() {
        boolean needOpenPro = activity.noteEditor.getReminderTime() != 0L;
        activity.noteCollectionView.getAdapter().refresh(false);
        // A note that already has a reminder time skips the Pro check through short-circuiting.
        // Otherwise requireFeature decides whether the picker opens.
        if (needOpenPro ||
                ProDialogManager.getInstance().requireFeature(activity, ProFeature.REMINDER)) {
            activity.noteEditor.pickDateTime();
        }
    }
}
