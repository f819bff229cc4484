/*
 * Holds one path bar entry, recording a File's last name segment and its full path when the item
 * is built.
 */
package org.quadarix.gnotes.fragment;

import java.io.File;

final class FileBrowserPathItem {
    final FileBrowserFragmentBase fragment;
    String name;
    String path;

    public FileBrowserPathItem(FileBrowserFragmentBase fragment, File file) {
        this.fragment = fragment;
        name = file.getName();
        path = file.getPath();
    }
}
