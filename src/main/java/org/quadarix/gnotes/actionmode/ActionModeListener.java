/*
 * Callbacks that an action-mode host implements: create and destroy notices for the list and sort
 * modes, one method per bulk action on the selection, and the key and change notice for sorting.
 */
package org.quadarix.gnotes.actionmode;

import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;

/**
 * The host's side of the selection and sort action modes: their start and end, the actions on the
 * selected notes, and the list whose sort order the sort mode changes.
 */
public interface ActionModeListener {

    void onListActionModeCreated();

    void onListActionModeDestroyed();

    void onSortActionModeCreated();

    void onSortActionModeDestroyed();

    void onDelete();

    void onMoveTo();

    void onShare();

    void onTag();

    /**
     * Identifies the list whose sort order the sort mode shows and changes.
     */
    NoteListIdentifier getSortKey();

    void onSortOrderChanged(int sortOrder);
}
