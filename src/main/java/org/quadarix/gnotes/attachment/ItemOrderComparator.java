package org.quadarix.gnotes.attachment;

import java.util.Comparator;

/**
 * Orders folders as follows:
 * - In increasing order by order.
 * - For ties, order by created time, most recently created first.
 */
public final class ItemOrderComparator
        implements Comparator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final int compare(Object lhs, Object rhs) {
        int order = 0;
        // Only Folder2 objects can be compared; any other type throws ClassCastException.
        Folder2 lf = (Folder2) lhs;
        Folder2 rf = (Folder2) rhs;
        if ((order =
                lf.order > rf.order ? 1 : (lf.order < rf.order ? -1
                        : 0)) == 0) {
            // Among equal orders the newest folder comes first; for example createdTime 200 comes
            // before 100.
            order =
                    (lf.createdTime > rf.createdTime ? -1
                            : (lf.createdTime < rf.createdTime ? 1
                            : 0));
        }
        return order;
    }
}
