package org.quadarix.gnotes.attachment;

import java.util.Comparator;

/**
 * Full comparison of checklist items.  Orders as follows:
 * - unchecked first.
 * - sortOrder in ascending order.
 * - createdTime, most recently created first.
 */
public final class ChecklistItemComparator
        implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        ChecklistItem lOrder = (ChecklistItem) lhs;
        ChecklistItem rOrder = (ChecklistItem) rhs;
        int order = 0;
        // test on check first
        if ((order = (lOrder.checked ? 1 : 0) - (rOrder.checked ? 1 : 0)) == 0) {
            // =, so test on key
            if ((order = (lOrder.sortOrder > rOrder.sortOrder ? 1 : (lOrder.sortOrder < rOrder.sortOrder ? -1 : 0))) == 0) {
                // 0, so now created time matters.
                order = lOrder.createdTime > rOrder.createdTime ? -1 : (lOrder.createdTime < rOrder.createdTime ? 1 : 0);
            }
        }
        return order;
    }

}
