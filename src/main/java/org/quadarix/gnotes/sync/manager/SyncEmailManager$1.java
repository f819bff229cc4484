/*
 * Bridges ImapStoreClient callbacks back into the SyncEmailManager passed to the constructor: each
 * listener method forwards to one package-level manager method. Fetched messages, checkpoint
 * resets, oversized-mail notices and per-note completion therefore update that manager's state.
 */
package org.quadarix.gnotes.sync.manager;

import com.fsck.k9.c.n;
import com.fsck.k9.c.o;

import org.quadarix.gnotes.sync.client.ImapStoreClient;

class SyncEmailManager$1 implements ImapStoreClient.SyncStatusChangeListener {
    final SyncEmailManager emailManager;
    
    SyncEmailManager$1(SyncEmailManager manager) {
    	emailManager = manager;
    }

    @Override
    public void onResetPoint() {
        emailManager.resetStartAndEndCheckpoint();
    }
        
    @Override
    public void notifyFetched(n message)
            throws o {
        emailManager.notifyMessageFetched(message);
    }
        
    @Override
    public void notifyMailTooLarge(String sid) {
        emailManager.syncMsgCallback(sid);
    }
        
    @Override
    public boolean checkInSyncProcess() {
        return emailManager.isSynchronizing();
    }
    
    @Override
    public void notifyNotesSyncDone(long timeModified, String sid, String noteId) {
        // Status 2 is always requested here, but updateNotesStatus stores 1 instead when the local
        // note was modified after timeModified.
        emailManager.updateNotesStatus(timeModified, sid, noteId, 2);
    }
}
