/*
 * Keeps one integer per note list in memory. The value is loaded on first request from a store
 * chosen by the kind of list, and savePosition writes it back to that same store. All-notes and
 * trash lists use the app sort-by preference, category lists use the tag sort type, and any other
 * list uses a folder flag keyed by list type. rememberPosition only changes the in-memory value,
 * so savePosition must follow for the change to persist.
 */
package org.quadarix.gnotes.adapter.note;

import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.prefs.AppPreferences;

public final class ListPositionCache {

    // key: list id, values: position
    private Map<NoteListIdentifier, Integer> positions
            = new HashMap<NoteListIdentifier, Integer>();
    private FolderManager positionStore = new FolderManager();

    public void savePosition(NoteListIdentifier listIdentifier) {
        // A list that was never read or remembered has no cached value, so nothing is written for
        // it.
        if (positions.containsKey(listIdentifier)) {
            if (listIdentifier.isAllNotes() || listIdentifier.isTrash()) {
                AppPreferences.getInstance().setSortBy(positions.get(listIdentifier));
            } else if (listIdentifier.isCategory()) {
                PreferenceStore.getInstance().setTagSortType(positions.get(listIdentifier));
            } else {
                positionStore.setFolderFlag(listIdentifier.getListType(), positions.get(listIdentifier));
            }
        }
    }

    public void rememberPosition(NoteListIdentifier listIdentifier, int position) {
        positions.put(listIdentifier, position);
    }

    public int getPosition(NoteListIdentifier listIdentifier) {
        int position = 0;
        if (positions.containsKey(listIdentifier)) {
            position = positions.get(listIdentifier);
        } else {
            if (listIdentifier.isAllNotes() || listIdentifier.isTrash()) {
                position = AppPreferences.getInstance().getSortBy();
            } else if (listIdentifier.isCategory()) {
                position =  PreferenceStore.getInstance().getTagSortType();
            } else {
                position =  positionStore.getFolderFlag(listIdentifier.getListType());
            }
            // Caching the loaded value lets later reads skip the store until rememberPosition
            // replaces it.
            positions.put(listIdentifier, position);
        }
        return position;
    }
}
