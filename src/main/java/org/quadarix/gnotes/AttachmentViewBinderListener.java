/*
 * Maps the checklist operations that the detail list's view binder calls onto the activity's note
 * editor, passing each argument through unchanged. The editor holds the checklist state, and only
 * selectItem also touches the list adapter.
 */
package org.quadarix.gnotes;

import java.util.List;

import org.quadarix.gnotes.adapter.viewBinder.detail.ChecklistItemOperations;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;

final class AttachmentViewBinderListener implements ChecklistItemOperations {
    final GNotesDetailActivity activity;

    AttachmentViewBinderListener(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void selectItem(int attID, int position, boolean selected) {
        // The index that the editor returns after moving the item becomes the adapter's checked
        // count.
        int index = activity.noteEditor.moveChecklistItem(attID, position, selected);
        activity.noteCollectionView.getAdapter().setCheckedCount(index);
    }

    @Override
    public final List<ChecklistItem> loadItems(int attId, String text, boolean trimmed) {
        return activity.noteEditor.getItems(attId, text, trimmed);
    }

    @Override
    public final boolean canEditItem(int position) {
        // The answer is the editor's checked state for that position.
        return activity.noteEditor.isItemChecked(position);
    }

    @Override
    public final void updateItemText(int position, String text) {
        activity.noteEditor.setItemText(position, text);
    }

    @Override
    public final void clearItems() {
        activity.noteEditor.saveItemOrder();
    }

    @Override
    public final boolean canMoveItem(int attId, int position) {
        // The answer is whatever swapItems returns for this attachment and position.
        return activity.noteEditor.swapItems(attId, position);
    }
}
