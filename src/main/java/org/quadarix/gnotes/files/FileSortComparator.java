/*
 * Orders file browser entries with directories first, then by name.
 */
package org.quadarix.gnotes.files;

import java.util.Comparator;

/**
 * Directories first, then by name ignoring case.
 */
public final class FileSortComparator implements Comparator<FileStats> {

    @Override
    public int compare(FileStats lhs, FileStats rhs) {
        // A differing kind decides alone, so directory zeta precedes file Alpha.
        if (lhs.isDirectory != rhs.isDirectory) {
            return lhs.isDirectory ? -1 : 1;
        }
        return lhs.name.compareToIgnoreCase(rhs.name);
    }
}
