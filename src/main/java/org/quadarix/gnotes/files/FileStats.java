/*
 * Plain mutable record of one listing entry; FileSortComparator reads its name and isDirectory.
 */
package org.quadarix.gnotes.files;

/**
 * One entry of a directory listing in the file browser.
 */
public final class FileStats {
    public String name;
    public String path;
    public boolean isDirectory;
    public long size;
}
