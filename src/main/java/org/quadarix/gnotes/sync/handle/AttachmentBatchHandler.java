/*
 * Attachment batch handler whose upload hooks do nothing, as getLocalChanged and postChanged
 * return null and updateId2eTag is empty. Its static merge compares a downloaded note's
 * attachments with the local note's, queues adds, updates and deletes in a NoteMergeModel and sets
 * the local hasAttach flag. An EXISTED conflict reported by the base class gives the attachment a
 * fresh sid.
 */
package org.quadarix.gnotes.sync.handle;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.sync.entity.Attachment;
import org.quadarix.gnotes.sync.entity.Note;
import org.quadarix.gnotes.sync.helper.AttachmentTransfer;
import org.quadarix.gnotes.sync.model.AttachmentBatchModel;
import org.quadarix.gnotes.sync.model.NoteMergeModel;
import org.quadarix.gnotes.sync.model.PostResultModel;

public class AttachmentBatchHandler extends BatchHandler<AttachmentBatchModel> {

	public AttachmentBatchHandler(Context context) {
		super(context);
	}

	@Override
	public AttachmentBatchModel getLocalChanged() {
		return null;
	}

	@Override
	PostResultModel postChanged(AttachmentBatchModel localChanged) {
		return null;
	}

	@Override
	protected void updateId2eTag(Map<String, String> id2etag,
			ArrayList<String> errorEntitySids) {
	}

	@Override
	void exchange2NewId4SyncError(String eSid) {
		Attachment2.refreshSid(eSid, userId, dbHelper);
	}

	/**
	 * When neither side has attachments nothing is queued and hasAttach is left as it was.
	 */
	public static void collectRemoteChangeAttachmentToLocal(Note remoteNote,
			Note2 localNote, long localId, NoteMergeModel noteMerge) {
		boolean hasAttachLocal = (localNote.attachments != null && !localNote.attachments
				.isEmpty());
		boolean hasAtatcheRomte = remoteNote.hasAttachments();
		// Remote only: every remote attachment is converted with the remote note id and local row
		// id and queued as added.
		if (hasAtatcheRomte && !hasAttachLocal) {
			List<Attachment> attachList = remoteNote.getAttachments();
			for (Attachment remoteAtt : attachList) {
				Attachment2 localAtt = AttachmentTransfer.convertRemoteToLocal(
						remoteAtt, remoteNote.getId(), localId);
				noteMerge.addToAddedAttach(localAtt);
			}
			localNote.hasAttach = true;
		} else if (!hasAtatcheRomte && hasAttachLocal) {
			// Local only: status-2 attachments are queued for deletion; hasAttach stays true only
			// if another attachment remains.
			boolean hasAttachLocal1 = false;
			for (Attachment2 localAtt : localNote.attachments) {
				if (localAtt.status == 2) {
					noteMerge.addToDeleteAttach(localAtt);
				} else {
					hasAttachLocal1 = true;
				}
			}
			localNote.hasAttach = hasAttachLocal1;
		} else if (hasAtatcheRomte) {
			// Both sides have attachments here, so localNote.attachments is non-null. Example:
			// remote a and b, local a with equal path plus c with status 2: b added, a logged, c
			// deleted.
			Set<String> localSidSet = new HashSet<String>();
			Map<String, Attachment2> localAttachMap = getLocalAttachmentMap(localNote);
			List<Attachment> attachList = remoteNote.getAttachments();
			for (Attachment remoteAtt : attachList) {
				Attachment2 localAtt = localAttachMap.get(remoteAtt.getId());
				localSidSet.add(remoteAtt.getId());
				if (localAtt == null) {
					localAtt = AttachmentTransfer.convertRemoteToLocal(
							remoteAtt, remoteNote.getId(), localId);
					noteMerge.addToAddedAttach(localAtt);
				} else if (TextUtils.equals(remoteAtt.getRemotePath(),
						localAtt.serverPath)) {
					AppLog.logSyncError("Attachment no changed");
				} else {
					// A matched attachment with a changed remote path takes the remote path and
					// note id and is queued for update.
					localAtt.serverPath = remoteAtt.getRemotePath();
					localAtt.noteSid = remoteNote.getId();
					noteMerge.addToUpdateAttach(localAtt);
				}
			}
			for (Attachment2 localAtt : localAttachMap.values()) {
				if (!localSidSet.contains(localAtt.sid)
						&& localAtt.status == 2) {
					noteMerge.addToDeleteAttach(localAtt);
				}
			}
			localNote.hasAttach = true;
		}
	}

	/**
	 * Keys by sid; a duplicate sid keeps the later attachment.
	 */
	private static Map<String, Attachment2> getLocalAttachmentMap(
			Note2 localNote) {
		Map<String, Attachment2> map = new HashMap<String, Attachment2>();
		for (Attachment2 localAtt : localNote.attachments) {
			map.put(localAtt.sid, localAtt);
		}
		return map;
	}
}
