/*
 * Operations a note list host supplies: select-mode state, the data source, item selection and
 * change notice.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.gnotes.framework.model.list.NoteListRequest;

public interface NoteListActions {
    boolean isSelectMode();

    void exitSelectMode();

    NoteListRequest getDataSource();

    void selectItem(int pos);

    void onDataChanged();
}
