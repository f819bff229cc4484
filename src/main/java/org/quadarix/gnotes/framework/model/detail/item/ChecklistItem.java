/*
 * Detail-list row wrapping one checklist element from the attachment package. That class shares
 * this simple name, so it must be written fully qualified. DetailLayoutMeasure casts getData back
 * to it.
 */
package org.quadarix.gnotes.framework.model.detail.item;

public final class ChecklistItem implements DetailItem {

    private org.quadarix.gnotes.attachment.ChecklistItem checklist;

    public ChecklistItem(org.quadarix.gnotes.attachment.ChecklistItem checklist) {
        this.checklist = checklist;
    }

    @Override
    public Object getData() {
        return checklist;
    }

    public org.quadarix.gnotes.attachment.ChecklistItem getChecklist() {
        return checklist;
    }

    @Override
    public ItemType getType() {
        return ItemType.CHECKLIST;
    }
}
