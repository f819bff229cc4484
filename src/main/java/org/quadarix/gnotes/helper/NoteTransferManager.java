/*
 * Process-wide singleton that moves notes between account ids. startTransfer runs applyTransfer
 * and the user deletion on a NoteTransferTask and reports to a TransferListener. applyTransfer
 * re-keys notes in one transaction, renames attachment folders to the new sids and clears the
 * source id's checkpoint and sync-time preferences. switchToNoteList separately reassigns data in
 * a transaction and saves a new current note list identifier.
 */
package org.quadarix.gnotes.helper;

import java.io.File;
import java.util.HashMap;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.prefs.AppPreferences;

public final class NoteTransferManager {
    private static NoteTransferManager instance = null;
    GNotesApplication application = GNotesApplication.getInstance();
    /**
     * Holds the last task started. cancelTransfer cancels only this one and does nothing before
     * the first startTransfer.
     */
    private BackgroundTask<Boolean> pendingTransfer;

    private NoteTransferManager() {
    }

    public static NoteTransferManager getInstance() {
        if (instance == null) {
            instance = new NoteTransferManager();
        }
        return instance;
    }

    public final void switchToNoteList(long accountId) {
        application.getDatabase().runInTransaction(new NoteTransferCallback(this, accountId));
        long folderId = Folder2.getDefaultFolderId(accountId, application.getDatabase());
        NoteListIdentifier listId = new NoteListIdentifier();
        listId.setFolderId(accountId);
        listId.setListType(folderId);
        listId.setSubId(0L);
        PreferenceStore.getInstance().setCurrentNoteListIdentifier(listId);
    }

    public final void startTransfer(long sourceId, long targetId, TransferListener listener) {
        pendingTransfer = new NoteTransferTask(this, sourceId, targetId, listener);
        pendingTransfer.execute();
    }

    public final void applyTransfer(long sourceId, long targetId) {
        HashMap<String, String> fileMigration = new HashMap<>();

        // The callback's sourceId parameter receives targetId here, and its targetId receives
        // sourceId. So notes listed under sourceId are re-keyed into targetId, which
        // renameNoteDirectories then queries.
        application.getDatabase().runInTransaction(new NoteCopyCallback(this, targetId, sourceId, fileMigration));
        // Comes after the transaction because it needs the new sids and the filled map.
        renameNoteDirectories(fileMigration, application.getDatabase(), targetId);

        // An id of 0 skips the preference cleanup.
        if (sourceId != 0L) {
            AppPreferences.getInstance().removeAccountEndCheckpoint(sourceId);
            AppPreferences.getInstance().removeAccountSyncTime(sourceId);
            AppPreferences.getInstance().removeAccountStartCheckpoint(sourceId);
        }

        // Records the app's current account id, not either argument, as the previous user.
        AppPreferences.getInstance().setPreviousUserId(GNotesApplication.getInstance().getAccountId());
    }

    public final void cancelTransfer() {
        if (pendingTransfer != null) {
            pendingTransfer.cancel();
        }
    }

    // Moves each note's attachment folder from its old sid to its new one
    private static void renameNoteDirectories(HashMap<String, String> sidMap,
                                              GNotesDatabaseHelper db,
                                              long userId) {
        for (Note2 n : Note2.queryByUser(userId, (String) null, (String[]) null, (String) null, db)) {
            // Only notes flagged with attachments and present in the map are touched. Attachment
            // paths are rewritten only after the folder rename succeeds, so a missing folder or a
            // failed rename leaves the old paths in place.
            if (n.hasAttach) {
                String newSid = n.noteId;
                String oldSid = sidMap.get(newSid);
                if (oldSid != null) {
                    File folder = FileConstants.AppFiles.getNoteDirByNoteId(oldSid);
                    if (folder.exists() && folder.renameTo(FileConstants.AppFiles.getNoteDirByNoteId(newSid))) {
                        for (Attachment2 att : Attachment2.listActiveByNote(newSid, userId, db)) {
                            Attachment2.replaceLocalPathPrefix(att, newSid, oldSid, db);
                        }
                    }
                }
            }
        }

    }
}
