/*
 * Maps a chosen attachment popup row back to its AttachType and reports it to the detail bar's
 * listener. Dismissal is ignored.
 */
package org.quadarix.gnotes.actionbar;

import java.util.ArrayList;

import org.quadarix.widget.GNotesPopupController;

final class PopupCallBack implements GNotesPopupController.CallBack {
    final NoteDetailBar owner;
    final ArrayList items;
    PopupCallBack(NoteDetailBar owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }
    
    @Override
    public void onPopupDismiss() {
    }

    @Override
    public void onOptionsItemSelected(int which) {
        // which indexes the same list the adapter shows, so row positions match list order.
        AttachType type = (AttachType) this.items.get(which);
        owner.listener.onAttachTypeSelected(type);
    }
}
