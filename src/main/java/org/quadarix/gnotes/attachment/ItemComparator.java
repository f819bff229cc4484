package org.quadarix.gnotes.attachment;

import java.util.Comparator;

/**
 * Orders Note2 items by passing both to Note2; each argument must be a Note2.
 */
final class ItemComparator implements Comparator<Object> {

    @Override
    public final int compare(Object lhs, Object rhs) {
        return Note2.access$3300((Note2) lhs, (Note2) rhs);
    }
}
