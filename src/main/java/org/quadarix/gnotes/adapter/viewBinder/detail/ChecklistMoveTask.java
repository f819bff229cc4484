/*
 * Runs after a checklist item's check box is toggled. It restyles the row, moves the item within
 * the adapter's item list, refreshes the list and reports the old and new indices to the binder's
 * moveListener.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;
import org.quadarix.gnotes.util.ListMoveUtils;

/**
 * Executes checklist item move logic.
 */
final class ChecklistMoveTask implements Runnable {

    final DetailChecklistViewBinder binder;

    final NoteEditHolder holder;
    final boolean checked;
    final ChecklistItem item;

    ChecklistMoveTask(
        DetailChecklistViewBinder binder,
        NoteEditHolder holder,
        boolean checked,
        ChecklistItem item) {
        this.binder = binder;
        this.holder = holder;
        this.checked = checked;
        this.item = item;
    }

    @Override
    public final void run() {
        DetailChecklistViewBinder.updateCheckState(holder, checked);

        // Taken before the move, because moving changes the item's index.
        int fromIndex = binder.detailView.getItems().indexOf(item);
        // A checked item goes to index getChecklistCount(), just past the last checklist entry; an
        // unchecked one goes to the first checked index. With four checklist items, checking one
        // sends it to index 4.
        int toIndex = checked
            ? binder.detailView.getChecklistCount() - 1 + 1
            : binder.detailView.getFirstCheckedIndex();
        ListMoveUtils.moveItem(binder.detailView.getItems(), item, toIndex);
        binder.detailView.refresh(true);

        binder.moveListener
            .selectItem(DetailChecklistViewBinder.toMoveIndex(fromIndex),
                DetailChecklistViewBinder.toMoveIndex(toIndex), checked);
    }
}
