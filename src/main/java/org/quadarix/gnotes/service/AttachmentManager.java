/*
 * Gives sync and editing code one entry point for Attachment2 and HandWriteImage database
 * operations. Each call uses the application's shared database helper, captured at construction.
 * Sync code uses it to merge server attachment changes, list items waiting to upload or download,
 * and apply transfer responses. The other calls look up, insert, delete or relink attachment rows.
 */
package org.quadarix.gnotes.service;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.sync.attachment.model.DownloadResponse;
import org.quadarix.gnotes.sync.attachment.model.UploadResponse;
import org.quadarix.gnotes.sync.model.AttachmentMergeBean;

public final class AttachmentManager {

	private GNotesDatabaseHelper database;

	public AttachmentManager() {
		this.database = GNotesApplication.getInstance().getDatabase();
	}

	/**
	 * Looks up the map from note sid to local note id first. Adds and updates then run together in
	 * one transaction through AttachmentMergeTask. Deletions run afterwards, one at a time and
	 * outside that transaction. An empty bean returns before any query.
	 */
	public final void mergeAttachments(AttachmentMergeBean attachmentMergeBean, long userId) {
		if (attachmentMergeBean.isEmpty()) {
			return;
		}

		Map<String, String> noteIdMap = Note2.mapIdsBySid(attachmentMergeBean.getRelatedNoteSids(), userId,
				database);
		database.runInTransaction(new AttachmentMergeTask(this, attachmentMergeBean, noteIdMap));

		for (Attachment2 att : attachmentMergeBean.getDeleted()) {
			Attachment2.deleteById(att.attachmentId, database);
		}
	}

	public final Attachment2 getAttachment(long attachmentId) {
		return Attachment2.findById(attachmentId, database);
	}

	/**
	 * markDeleted and markSynced differ only in the up/down state value they write (2 or 4).
	 */
	public final void markDeleted(long attachmentId) {
		Attachment2.updateUpDownState(attachmentId, 2, database);
	}

	public final void markSynced(long attachmentId) {
		Attachment2.updateUpDownState(attachmentId, 4, database);
	}

	/**
	 * A direction equal to FILE_UPLOAD_MX_SIZE_NOT_WIFI selects pending uploads, and any other
	 * value selects pending downloads. Both pass 2, where listAttachmentsByType passes 4.
	 */
	public final List<Attachment2> listAttachments(long direction, long userId) {
		return direction == Constants.SyncFile.FILE_UPLOAD_MX_SIZE_NOT_WIFI
				? Attachment2.listPendingUpload(userId, 2, database)
				: Attachment2.listPendingDownload(userId, 2, database);
	}

	public final List<Attachment2> listAttachmentsByType(long direction, long userId) {
		return direction == Constants.SyncFile.FILE_UPLOAD_MX_SIZE_NOT_WIFI
				? Attachment2.listPendingUpload(userId, 4, database)
				: Attachment2.listPendingDownload(userId, 4, database);
	}

	public final void applyDownloadResponse(DownloadResponse downloadResponse) {
		Attachment2.applyDownload(downloadResponse, database);
	}

	public final void applyUploadResponse(UploadResponse uploadResponse) {
		Attachment2.applyUpload(uploadResponse, database);
	}

	public final void deleteAttachment(Attachment2 attachment) {
		Attachment2.deleteAttachment(attachment, database);
	}

	/**
	 * A null or empty name returns a new empty list without querying.
	 */
	public final List<Attachment2> findAttachmentsByPath(String name, long userId) {
		return TextUtils.isEmpty(name) ? new ArrayList<Attachment2>() : Attachment2.listByNote(name, userId,
				database);
	}

	public final void removeAttachmentsOfNote(long attachmentId) {
		Attachment2.deleteById(attachmentId, database);
	}

	public final Attachment2 duplicateAttachment(Attachment2 attachment) {
		return Attachment2.insert(attachment, database);
	}

	public final void linkAttachment(String oldPath, Attachment2 attachment) {
		Attachment2.deleteFileIfUnused(oldPath, database);
		Attachment2.enqueueTask(attachment, database);
	}

	/**
	 * Replaces rather than adds: existing HandWriteImage rows matching the given id are deleted
	 * before the new one is inserted.
	 */
	public final void bindAttachmentToNote(long noteId, HandWriteImage handWriteImage) {
		HandWriteImage.deleteByAttachId(noteId, database);
		HandWriteImage.insert(handWriteImage, database);
	}

	public final List<Attachment2> findAttachmentsOfNote(String noteSid, long userId) {
		return Attachment2.listMediaByNote(noteSid, userId, database);
	}
}
