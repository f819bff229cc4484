/*
 * Reorders a list in place by removing one element and inserting it again.
 */
package org.quadarix.gnotes.util;

import java.util.List;

/**
 * Moves one element of a list to another index.
 */
public final class ListMoveUtils {

    private ListMoveUtils() {
    }

    /**
     * Takes the item out and puts it back at index to. Returns false, leaving the list as it was,
     * when the item is not in the list or the index is outside it.
     */
    public static <T> boolean moveItem(List<T> list, T item, int to) {
        // indexOf uses equals and finds the first match, so with duplicates the earliest equal
        // element moves.
        int from = list.indexOf(item);
        if (from < 0 || to < 0 || to >= list.size()) {
            return false;
        }
        // to was checked against the size before removal; the list is then one shorter, so to is
        // at most its size and add stays valid. Example: [a, b, c], moving a to 2, gives [b, c,
        // a].
        list.remove(from);
        list.add(to, item);
        return true;
    }
}
