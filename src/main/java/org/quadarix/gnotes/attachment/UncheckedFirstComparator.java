/*
 * Comparator for checklist items that sorts by checked state alone. It is raw-typed, so each
 * argument is cast to ChecklistItem when compared.
 */
package org.quadarix.gnotes.attachment;

import java.util.Comparator;

final class UncheckedFirstComparator implements Comparator
{

    UncheckedFirstComparator()
    {
        super();
    }

    @Override
    public final int compare(Object lhs, Object rhs)
    {
        // Any element that is not a ChecklistItem fails here with ClassCastException.
        ChecklistItem lItem = (ChecklistItem) lhs;
        ChecklistItem rItem = (ChecklistItem) rhs;
        // Puts unchecked items (0) before checked ones (1); ties give 0, which lets a stable sort
        // keep its order.
        return (lItem.checked ? 1 : 0) - (rItem.checked ? 1 : 0);
    }

}
