/*
 * Holds the ids of the notes awaiting a move between two calls. showMoveDialog stores them and
 * opens MoveToFolderDialog. moveTo then moves each one with Note2.moveToFolder under the current
 * account and database.
 */
package org.quadarix.gnotes.helper;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.dialog.MoveToFolderDialog;

/**
 * Moves several notes to a folder: the folder picker opens for the notes given, and the folder the
 * host activity receives from it is applied to them all.
 */
public final class NoteMoveHelper {

    private final List<String> noteIds = new ArrayList<String>();

    public final void showMoveDialog(AppCompatActivity activity, Set<String> ids) {
        // Clearing first means a new selection replaces any ids left over from a dialog that was
        // never answered.
        noteIds.clear();
        noteIds.addAll(ids);
        MoveToFolderDialog.show2(activity, 0L);
    }

    public final void moveTo(Folder2 folder) {
        GNotesApplication app = GNotesApplication.getInstance();
        for (String noteId : noteIds) {
            Note2.moveToFolder(noteId, app.getAccountId(), app.getDatabase(), folder.rowId);
        }
        // The ids are cleared afterwards, so a repeated moveTo moves nothing.
        noteIds.clear();
    }
}
