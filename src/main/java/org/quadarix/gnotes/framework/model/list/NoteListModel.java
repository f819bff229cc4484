/*
 * Holds one loaded note list. load copies the identifier and display mode from the request, reads
 * the column count and the ascending flag from app preferences, and runs the note query. The
 * resulting cursor is kept for getCursor. Before the first load the getters return the field
 * defaults and a null identifier and cursor.
 */
package org.quadarix.gnotes.framework.model.list;

import android.database.Cursor;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.prefs.AppPreferences;

/**
 * model, including folder matadata and notes data
 */
public final class NoteListModel implements NoteListProvider {

    /**
     * Defaults that remain in effect only until load overwrites them.
     */
    private int displayMode = 4; // by default
    private int columnCount = 2;
    private NoteListIdentifier identifier;
    private boolean ascending = true;
    private NoteManager noteManager;
    private Cursor cursor;

    public NoteListModel() {
        noteManager = new NoteManager();
    }

    @Override
    public void load(NoteListRequest request) {

        identifier = request.getIdentifier();
        displayMode = request.getDisplayMode();
        // Column count and ordering come from global preferences, not from the request, so two
        // requests load with the same values.
        columnCount = AppPreferences.getInstance().getDisplayBy();
        ascending = AppPreferences.getInstance().isNoteListDisplayContent();

        // The cursor reference is replaced on every load; getCursor returns only the latest one.
        cursor = noteManager.queryNotesByFilter(request);
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public boolean isAscending() {
        return ascending;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public NoteListIdentifier getIdentifier() {
        return identifier;
    }

    /**
     * Evaluated on every call against the current account, so the result follows local-mode
     * changes without a reload.
     */
    @Override
    public boolean isSearchEnabled() {
        return !GNotesApplication.getInstance().getAccount().isLocalMode();
    }

}
