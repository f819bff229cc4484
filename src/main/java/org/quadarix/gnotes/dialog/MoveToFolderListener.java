/*
 * Receives the Folder2 picked from the move-to-folder list.
 */
package org.quadarix.gnotes.dialog;

import org.quadarix.gnotes.attachment.Folder2;

public interface MoveToFolderListener {
    void onFolderSelected(Folder2 folder);
}
