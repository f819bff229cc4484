/*
 * Contract for a note-list source. A request is loaded first; the identifier, display settings and
 * query cursor are read afterwards.
 */
package org.quadarix.gnotes.framework.model.list;

import android.database.Cursor;

public interface NoteListProvider {

    void load(NoteListRequest request);

    NoteListIdentifier getIdentifier();

    int getDisplayMode();

    boolean isAscending();

    int getColumnCount();

    boolean isSearchEnabled();

    Cursor getCursor();
}
