/*
 * Implemented by the host: openList and selectList each receive a NoteListIdentifier, and
 * getDataSource supplies a NoteListRequest.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;

/**
 * Host-side hooks for opening or selecting a note list and supplying its data request.
 */
public interface DrawFolderCallback {
    void openList(NoteListIdentifier listId);

    void selectList(NoteListIdentifier listId);

    NoteListRequest getDataSource();
}
