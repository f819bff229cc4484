/*
 * Runs as the transaction body for AttachmentManager.mergeAttachments. It inserts added remote
 * attachments as synced rows and updates the metadata of changed ones. Before each write it points
 * the attachment at its local note id from remoteMap.
 */
package org.quadarix.gnotes.service;

import android.text.TextUtils;

import java.util.Map;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;
import org.quadarix.gnotes.sync.model.AttachmentMergeBean;

final class AttachmentMergeTask implements RowMapper {

    final AttachmentManager owner;

    final AttachmentMergeBean bean;

    /**
     * Maps note sid to local note id; it is a raw type, so values are cast to String on lookup.
     */
    final Map remoteMap;

    AttachmentMergeTask(AttachmentManager owner, AttachmentMergeBean bean, Map remoteMap) {
        this.owner = owner;
        this.bean = bean;
        this.remoteMap = remoteMap;
    }

    @Override
    public final Object map(GNotesDatabaseHelper database) {
        for (Attachment2 attachment2 : bean.getAdded()) {
            AppLog.logSyncError("Insert remote attachment " + attachment2);
            String noteId = (String) remoteMap.get(attachment2.noteSid);
            // An attachment whose note sid has no local note id is skipped without notice, both
            // here and in the update loop.
            if (!TextUtils.isEmpty(noteId)) {
                attachment2.noteId = noteId;
                Attachment2.insertSynced(attachment2, database);
            }
        }

        for (Attachment2 note : bean.getUpdated()) {
            String noteId = (String) remoteMap.get(note.noteSid);
            if (!TextUtils.isEmpty(noteId)) {
                note.noteId = noteId;
                Attachment2.updateMetadata(note, database);
            }
        }

        return true;
    }
}
