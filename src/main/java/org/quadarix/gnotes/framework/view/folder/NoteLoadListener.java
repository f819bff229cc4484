/*
 * Single-method listener that receives a FolderListModel carrying note information.
 */
package org.quadarix.gnotes.framework.view.folder;

import org.quadarix.gnotes.framework.model.folder.FolderListModel;

public interface NoteLoadListener {

    void onNoteLoaded(FolderListModel noteInfo);
}
