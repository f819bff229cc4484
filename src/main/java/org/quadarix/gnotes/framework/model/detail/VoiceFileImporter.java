/*
 * Moves a recorded voice file into the note's voice directory and registers it as an attachment of
 * the note whose id was set beforehand. setNoteId must be called before acceptVoiceFile, which
 * looks the note up under the current account and updates it only after a successful rename.
 */
package org.quadarix.gnotes.framework.model.detail;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.util.CommonUtils;

public final class VoiceFileImporter implements VoiceFileTarget {

	private long noteId;
	private NoteManager noteDao;

	public VoiceFileImporter() {
		this.noteDao = new NoteManager();
	}

	@Override
	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	@Override
	public long getNoteId() {
		return this.noteId;
	}

	@Override
	public boolean acceptVoiceFile(File inputFile) {
		// Missing or empty files are rejected before any note lookup.
		if (inputFile.exists() && inputFile.length() > 0) {
			// voice file is bigger than 0k
			Note2 currentNotes = noteDao.getNoteById(this.noteId, GNotesApplication.getInstance()
					.getAccountId());
			if (currentNotes != null) {
				String filePath = inputFile.getAbsolutePath();
				// The extension keeps its dot and is taken from the last '.' in the full path, so
				// /x/rec.amr gives ".amr".
				String extension = filePath.substring(filePath.lastIndexOf('.'));
				File voiceFile = new File(
						FileConstants.AppFiles.getDirByNoteIdAndType(
								currentNotes.noteId,
								FileType.VOICE),
						CommonUtils.buildFileName(FileType.VOICE, extension));
				// If the rename fails, the note is neither given the attachment nor updated.
				boolean renameResult = inputFile.renameTo(voiceFile);
				if (renameResult) {
					// rename ok
					AttachmentUtils.insertAttachment(voiceFile, currentNotes);
					noteDao.updateNote(currentNotes);
				}
				// Returns true only when the rename succeeded and the file was
				// attached.
				return renameResult;
			}
		}
		return false;
	}
}
