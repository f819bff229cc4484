/*
 * Loads and saves a graffiti drawing as a PAINT attachment of a note. initFromBundle must run
 * first: when attach_id is present it loads the attachment and decodes its image into the bitmap
 * the view can start from, and otherwise it only records note_id. saveGraffiti lets the
 * GNotesGraffitiView write the image file itself, after creating an empty note when none is known.
 * The first save creates the attachment and later saves relink it. The paint mode is kept here
 * between calls and starts as PEN.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.service.AttachmentManager;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.widget.GNotesGraffitiView;

public final class PaintHandlerImpl implements PaintHandler {
    private Attachment2 attachment;
    private GNotesGraffitiView.PaintMode paintMode;
    /**
     * Stays -1000 until an attachment is loaded or saved for the first time.
     */
    private long attachId;
    private Bitmap bitmap;
    private long folderId;
    private boolean fromDetail;
    private String noteId;

    public PaintHandlerImpl() {
        super();
        this.fromDetail = false;
        this.paintMode = GNotesGraffitiView.PaintMode.PEN;
    }

    @Override
    public final boolean initFromBundle(final Bundle bundle) {
        this.fromDetail = bundle.getBoolean("from_detail");
        // -1000 means no existing attachment is being edited
        this.attachId = bundle.getLong("attach_id", -1000);
        this.folderId = bundle.getLong("folder_id");
        if (this.attachId == -1000) {
            this.noteId = bundle.getString("note_id");
        } else {
            // A null result makes this method return false, its only failing case.
            this.attachment = new AttachmentManager().getAttachment(this.attachId);
            if (this.attachment == null) {
                return false;
            }
            this.noteId = this.attachment.noteId;
            // For a new drawing nothing is decoded, so getBitmap returns null.
            this.bitmap = ImageUtils.decodeBitmap(this.attachment.localPath);
        }
        return true;
    }

    @Override
    public final String getNoteId() {
        return this.noteId;
    }

    @Override
    public final boolean isFromDetail() {
        return this.fromDetail;
    }

    @Override
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public final GNotesGraffitiView.PaintMode getPaintMode() {
        return this.paintMode;
    }

    @Override
    public final void setPaintMode(final GNotesGraffitiView.PaintMode paintMode) {
        this.paintMode = paintMode;
    }

    @Override
    public final void deleteAttach() {
        // Uses the cached attachId, which is -1000 if nothing was loaded or saved.
        new AttachmentManager().removeAttachmentsOfNote(this.attachId);
    }

    @Override
    public final boolean saveGraffiti(final GNotesGraffitiView view) {
        final long accountId = GNotesApplication.getInstance().getAccountId();
        // With a null or empty noteId, an empty note is saved in the bundle's folder for the
        // current account, and its noteId is used for the file path.
        if (TextUtils.isEmpty(this.noteId)) {
            final Note2 noteInfo = new Note2();
            noteInfo.folderId = this.folderId;
            noteInfo.userId = accountId;
            noteInfo.content = "";
            new NoteManager().saveNote(noteInfo);
            this.noteId = noteInfo.noteId;
        }
        final File file = new File(AppFiles.getDirByNoteIdAndType(this.noteId,
                FileType.PAINT),
                CommonUtils.buildFileName(FileType.PAINT, ".png"));
        // If the view cannot write the file, no attachment record is touched and the method
        // returns false.
        if (!view.saveToFile(file)) {
            return false;
        }
        final Attachment2 attachmentInfo = new Attachment2();
        attachmentInfo.noteId = this.noteId;
        attachmentInfo.userId = accountId;
        attachmentInfo.fileType = FileType.PAINT;
        attachmentInfo.localPath = file.getAbsolutePath();
        attachmentInfo.size = file.length();
        attachmentInfo.fileName = file.getName();
        // An existing attachment keeps its id and is relinked from its old localPath. Otherwise
        // the stored duplicate's id is cached, so a second save on this handler relinks instead of
        // adding another attachment.
        if (this.attachment != null) {
            attachmentInfo.attachmentId = this.attachId;
            new AttachmentManager().linkAttachment(this.attachment.localPath, attachmentInfo);
        } else {
            this.attachment = new AttachmentManager().duplicateAttachment(attachmentInfo);
            this.attachId = this.attachment.attachmentId;
        }
        return true;
    }
}
