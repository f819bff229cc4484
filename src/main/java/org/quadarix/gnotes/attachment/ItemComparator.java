package org.quadarix.gnotes.attachment;

import java.util.Comparator;

/**
 * Orders Note2 items by passing both to Note2.
 */
final class ItemComparator implements Comparator<Note2> {

    @Override
    public final int compare(Note2 lhs, Note2 rhs) {
        return Note2.compareByModifiedTime(lhs, rhs);
    }
}
