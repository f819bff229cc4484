/*
 * Keeps local folder edits in the database through Folder2 and runs the two folder steps of an
 * e-mail sync. Pulling reads all messages from ImapStoreClient and keeps those whose a() value
 * matches no local note sid. It fetches those messages and adds each folder they name that the
 * user lacks. Pushing walks the modified folders, removing deleted rows and flagging the notes of
 * changed ones. Every database call goes through the application's single database.
 */
package org.quadarix.gnotes.sync.manager;

import android.text.TextUtils;

import com.fsck.k9.c.n;
import com.fsck.k9.c.o;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.sync.MessageCompose;
import org.quadarix.gnotes.sync.client.ImapStoreClient;

/**
 * Folder changes made in the app, kept for sync, and the folders of an e-mail account. An e-mail
 * account holds no folder list of its own: each note's message names its folder (see
 * MessageCompose), so folders come down with the messages and go up with their notes.
 */
public final class FolderSyncManager {

    private static FolderSyncManager instance;

    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized FolderSyncManager getInstance() {
        if (instance == null) {
            instance = new FolderSyncManager();
        }
        return instance;
    }

    public void insertFolder(Folder2 folder) {
        Folder2.insert(folder, db());
    }

    public void updateFolder(Folder2 folder) {
        Folder2.update(folder, db());
    }

    /**
     * Only marks the row; pushLocalFoldersToRemote is where rows with a nonzero deleted field are
     * removed.
     */
    public void deleteFolderById(long rowId) {
        Folder2.markDeleted(rowId, db());
    }

    /** Adds, as synced, the folders named by messages not on this device yet that it lacks. */
    public void saveRemoteFoldersToLocal(User user) throws o {
        // Sids of this user's notes that already have one. Messages matching these are dropped
        // before the fetch.
        Set<String> localSids = new HashSet<String>();
        for (Note2 note : Note2.queryForUser(user.id, "Note.sid is not null", null, db())) {
            localSids.add(note.sid);
        }
        ImapStoreClient client = new ImapStoreClient();
        // init must come before any message call. The finally block runs closeFolders even when a
        // call throws.
        client.init();
        try {
            List<n> fresh = new ArrayList<n>();
            for (n message : client.getMessages()) {
                if (!localSids.contains(message.a())) {
                    fresh.add(message);
                }
            }
            // One fetch for all new messages, and null entries in the result are skipped.
            for (n message : client.fetchMessages(fresh.toArray(new n[fresh.size()]))) {
                if (message == null) {
                    continue;
                }
                Note2 note = MessageCompose.notesFromMessage(message);
                // An empty folder sid or the literal text null names no folder. A folder this user
                // already has is not added again.
                if (TextUtils.isEmpty(note.folderSid) || "null".equalsIgnoreCase(note.folderSid)
                        || Folder2.findBySyncId(note.folderSid, user.id, db()) != null) {
                    continue;
                }
                Folder2 folder = new Folder2();
                folder.userId = user.id;
                folder.sid = note.folderSid;
                folder.name = note.folderName;
                // One below the current minimum, e.g. a minimum of 4 gives 3, so each added folder
                // is ordered before all earlier ones.
                folder.order = Folder2.minOrder(user.id, db()) - 1;
                // Status 2 is the same value the tag conversion gives rows taken from the server.
                folder.status = 2;
                Folder2.insertWithMetadata(folder, db());
            }
        } finally {
            client.closeFolders();
        }
    }

    /**
     * Local folder changes: a deleted folder's row goes (its notes go to the trash as deleted
     * notes); the notes of a changed one are sent again, carrying its new name.
     */
    public void pushLocalFoldersToRemote(User user) {
        for (Folder2 folder : Folder2.queryModifiedFolders(user.id, db())) {
            // Any nonzero deleted value sends the row to deleteById instead of the update branch.
            if (folder.deleted != 0) {
                Folder2.deleteById(folder.rowId, db());
            } else {
                // The folder's notes are flagged first, and then its order is written back with
                // status 2.
                Note2.setStatusByFolder(folder.rowId, db());
                Folder2.updateOrder(folder.rowId, folder.order, 2, db());
            }
        }
    }

    private static GNotesDatabaseHelper db() {
        return GNotesApplication.getInstance().getDatabase();
    }
}
