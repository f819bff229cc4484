/*
 * Turns handwriting, entered into an EditText as image spans, into a saved note attachment and
 * reads the saved strokes back for re-editing. initFromBundle must run first, since it decides
 * whether an existing attachment is being edited and, if so, loads its Attachment2 and
 * HandWriteImage records. saveHandWrite creates an empty note when none is known and has
 * renderHandWrite paint the spans onto one bitmap and serialize a per-character stroke list to a
 * .handWrite file. It then compresses the bitmap into the attachment file, creates or relinks the
 * attachment, and binds a HandWriteImage that points at the stroke file. loadStrokes later
 * deserializes that same file through HandWriteImage.imagePath.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.service.AttachmentManager;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;

public class HandWriteHandlerImpl implements HandWriteHandler {
    private static final String LOG_TAG;
    /**
     * One AttachmentManager per handler, shared by loading, deleting and saving.
     */
    private AttachmentManager dao;
    /**
     * Holds -1000 until an attachment exists; the first saveHandWrite replaces it with the new
     * attachment's id.
     */
    private long attachId;
    /**
     * Null for new handwriting; it is set on load or on the first save, and when it is set
     * saveHandWrite relinks instead of creating another attachment.
     */
    private Attachment2 attachment;
    private boolean fromDetail;
    /**
     * Its imagePath names the serialized stroke file; when it is null, loadStrokes returns an
     * empty list.
     */
    private HandWriteImage handWriteInfo;
    /**
     * May be null or empty for new handwriting; saveHandWrite then creates a note and fills this
     * in.
     */
    private String noteId;
    private long folderId;

    public HandWriteHandlerImpl() {
        super();
        this.fromDetail = false;
        this.dao = new AttachmentManager();
    }

    /**
     * Returns false only when attach_id names an attachment that getAttachment cannot find;
     * without attach_id the note id comes straight from the bundle.
     */
    @Override
    public final boolean initFromBundle(final Bundle bundle) {
        this.fromDetail = bundle.getBoolean("from_detail");
        // -1000 means no existing attachment is being edited
        this.attachId = bundle.getLong("attach_id", -1000);
        // Read in both cases; it is used only when saveHandWrite has to create a note.
        this.folderId = bundle.getLong("folder_id");
        if (this.attachId == -1000) {
            this.noteId = bundle.getString("note_id");
        } else {
            this.attachment = this.dao.getAttachment(this.attachId);
            if (this.attachment == null) {
                return false;
            }
            this.noteId = this.attachment.noteId;
            // A null result here is handled by loadStrokes in the same way as new handwriting.
            this.handWriteInfo = HandWriteImage.findByAttachId(this.attachId,
                    GNotesApplication.getInstance().getDatabase());
        }
        return true;
    }

    /**
     * Deserializes the List of byte arrays that renderHandWrite wrote, one entry per character:
     * PNG bytes for a glyph or a frame header for a break. A read or class error is logged and an
     * empty list is returned instead.
     */
    @Override
    public final ArrayList<byte[]> loadStrokes() {
        List<byte[]> list = null;
        if (this.handWriteInfo == null) {
            list = new ArrayList<byte[]>();
        } else {
            ObjectInputStream inputStream = null;
            FileInputStream inputStream2 = null;
            try {
                inputStream2 = new FileInputStream(this.handWriteInfo.imagePath);
                inputStream = new ObjectInputStream(inputStream2);
                list = (List<byte[]>) inputStream.readObject();
            } catch (IOException exp) {
                AppLog.error(LOG_TAG, exp.getMessage(), exp);
                list = new ArrayList<byte[]>();
            } catch (ClassNotFoundException exp2) {
                AppLog.error(LOG_TAG, exp2.getMessage(), (Throwable) exp2);
                list = new ArrayList<byte[]>();
            } finally {
                // Both streams are closed; a failure while closing is only logged and leaves the
                // returned list as it is.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (inputStream2 != null) {
                        inputStream2.close();
                    }
                } catch (IOException exp) {
                    AppLog.error(LOG_TAG, "", exp);
                }
            }
        }
        return (ArrayList<byte[]>) list;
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
    public final void deleteAttach() {
        this.dao.removeAttachmentsOfNote(this.attachId);
    }

    /**
     * Returns false if rendering yields nothing or the image file cannot be opened, and true once
     * the attachment and HandWriteImage are written.
     */
    @Override
    public final boolean saveHandWrite(final EditText editText) {
        final long accountId = GNotesApplication.getInstance().getAccountId();
        // TextUtils.isEmpty covers both null and empty. The new note gets empty content, the
        // bundle's folder and the current account, and its noteId is then used for every file
        // below.
        if (TextUtils.isEmpty(this.noteId)) {
            final Note2 noteInfo = new Note2();
            noteInfo.folderId = this.folderId;
            noteInfo.userId = accountId;
            noteInfo.content = "";
            new NoteManager().saveNote(noteInfo);
            this.noteId = noteInfo.noteId;
        }
        // The same generated name serves the image and, with .png replaced by .handWrite, the
        // stroke file, so the two stay paired.
        final String fileName = CommonUtils.buildFileName(FileType.HAND_WRITE, ".png");
        final File file = new File(AppFiles.getDirByNoteIdAndType(this.noteId,
                FileType.HAND_WRITE), fileName);
        // Rendering comes first because it produces the bitmap compressed below and writes the
        // stroke file that the HandWriteImage refers to.
        final Pair<Bitmap, File> rendered = renderHandWrite(this.noteId, fileName, editText);
        if (rendered == null) {
            return false;
        }
        if (!compressBitmapToFile((Bitmap) rendered.first, file)) {
            return false;
        }
        final Attachment2 attachmentInfo = new Attachment2();
        attachmentInfo.noteId = this.noteId;
        attachmentInfo.userId = accountId;
        attachmentInfo.fileType = FileType.HAND_WRITE;
        attachmentInfo.localPath = file.getAbsolutePath();
        attachmentInfo.size = file.length();
        attachmentInfo.fileName = file.getName();
        long attachmentId;
        // On the first save, updateUpDownState is applied and duplicateAttachment returns the
        // stored record. Its id is cached in both attachId and attachment, so later saves on this
        // handler take the else branch.
        if (this.attachment == null) {
            attachmentInfo.updateUpDownState();
            this.attachment = this.dao.duplicateAttachment(attachmentInfo);
            attachmentId = this.attachId = this.attachment.attachmentId;
        } else {
            // A re-save keeps the existing id and hands the old localPath to linkAttachment
            // together with the new file's details.
            attachmentInfo.attachmentId = this.attachId;
            this.dao.linkAttachment(this.attachment.localPath, attachmentInfo);
            attachmentId = attachmentInfo.attachmentId;
        }
        final HandWriteImage handWriteImage = new HandWriteImage();
        handWriteImage.attachId = attachmentId;
        handWriteImage.imagePath = ((File) rendered.second).getAbsolutePath();
        handWriteImage.imageSize = ((File) rendered.second).length();
        // The HandWriteImage points at the stroke file, not the image, which is what lets
        // initFromBundle and loadStrokes restore the strokes later.
        this.dao.bindAttachmentToNote(attachmentId, handWriteImage);
        return true;
    }

    /**
     * Writes the bitmap at quality 100 and returns true whenever the output file could be opened.
     * Only FileNotFoundException gives false, and a failure while closing is just logged.
     */
    private static boolean compressBitmapToFile(final Bitmap bitmap, final File file) {
        FileOutputStream outputStream = null;
        boolean result;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            result = true;
        } catch (FileNotFoundException exp) {
            AppLog.error(LOG_TAG, "paint file not find", (Throwable) exp);
            result = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exp2) {
                    AppLog.error(HandWriteHandlerImpl.LOG_TAG, "", (Throwable) exp2);
                }
            }
        }
        return result;
    }

    /**
     * The canvas size comes from the line bounds: height is the sum of the line heights and width
     * is the widest line, so three 100 px lines with widths 180, 200 and 150 give 200 x 300. With
     * a single line the width is instead the sum of the span bitmap widths, so a single line
     * holding no spans gives width 0 and the method returns null.
     */
    private static Pair<Bitmap, File> renderHandWrite(final String noteId, final String name, final EditText editText) {
        Rect rect = new Rect();
        final Editable text = editText.getText();
        final String content = editText.getText().toString();
        final ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        int lineCount = editText.getLineCount();
        int height = 0;
        int imagewidth = 0;
        int i = 0;
        while (i < lineCount) {
            editText.getLineBounds(i, rect);
            height += rect.height();
            if (imagewidth <= rect.width()) {
                imagewidth = rect.width();
            }
            ++i;
        }
        int length = text.length();
        if (lineCount == 1) {
            int totalWidth = 0;
            for (int j = 0; j < length; ++j) {
                if ((spans[j]) != null) {
                    totalWidth += ((BitmapDrawable) (spans[j]).getDrawable()).getBitmap().getWidth();
                }
            }
            imagewidth = totalWidth;
        }
        if (height <= 0 || imagewidth <= 0) {
            return null;
        }
        // The ARGB_4444 bitmap is filled with the handwriting background colour before any glyph
        // is drawn.
        Bitmap handWriteBitmap = Bitmap.createBitmap(imagewidth, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(handWriteBitmap);
        Paint paint = new Paint();
        paint.setColor(editText.getResources().getColor(R.color.paint_handwrite_bg));
        canvas.drawRect(0, 0, imagewidth, height, paint);
        int left = 0;
        int top = 0;
        // Every row gets the same height, the total divided by the line count: 300 / 3 = 100.
        int bottom = height / lineCount;
        rect = new Rect();
        Rect dst = new Rect();
        int lineBreaks = 0;
        ArrayList<byte[]> strokes = new ArrayList<byte[]>();
        for (int j = 0; j < length; ++j) {
            // 'a' stands for an image span; any other character starts a new line
            if (content.charAt(j) == 'a') {
                // Break characters have no span, so the span index trails the character index by
                // the breaks seen so far; for a, a, break, a, the fourth character uses span 2.
                Bitmap bitmap = ((BitmapDrawable) (spans[j - lineBreaks]).getDrawable()).getBitmap();
                int bitmapWidth = bitmap.getWidth();
                final int bitmapHeight = bitmap.getHeight();
                rect.set(0, 0, bitmapWidth, bitmapHeight);
                int right;
                // Wraps when the glyph would pass the canvas width: at width 200 with 80 px
                // glyphs, the third glyph would end at 240, so it restarts at x 0 one row lower.
                if ((right = left + bitmapWidth) > imagewidth) {
                    left = 0;
                    right = left + bitmapWidth;
                    top += bottom;
                }
                int lineBottom = top + bottom;
                // Glyphs sit on the row's bottom edge: a 60 px tall glyph in row 0 with row height
                // 100 covers y 40 to 100.
                dst.set(left, lineBottom - bitmapHeight, right, lineBottom);
                left = right;
                canvas.drawBitmap(bitmap, rect, dst, (Paint) null);
                // Each glyph's PNG bytes join the stroke list in text order, which is the order
                // loadStrokes returns.
                strokes.add(ImageUtils.toPngBytes(bitmap));
            } else {
                ++lineBreaks;
                top += bottom;
                left = 0;
                // A break moves to the start of the next row and is recorded as a frame header, so
                // the list keeps one entry per character.
                strokes.add(DisplayUtils.getFrameHeader());
            }
        }
        // The stroke file goes in the note's handwriting directory, named like the image with
        // .handWrite in place of .png.
        final File file = new File(AppFiles.getHandWriteRouteByNoteId(noteId),
                name.replace(".png", ".handWrite"));
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        Pair<Bitmap, File> pair;
        try {
            objectOutputStream = new ObjectOutputStream(fileOutputStream = new FileOutputStream(file));
            objectOutputStream.writeObject(strokes);
            // The pair is built only after writeObject succeeds; any I/O error yields null, and
            // saveHandWrite then fails before touching the image file or the attachment.
            pair = new Pair<Bitmap, File>(handWriteBitmap, file);
        } catch (FileNotFoundException exp) {
            AppLog.error(LOG_TAG, exp.toString(), (Throwable) exp);
            pair = null;
        } catch (IOException exp2) {
            AppLog.error(LOG_TAG, "", (Throwable) exp2);
            pair = null;
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException exp3) {
                AppLog.error(LOG_TAG, "", (Throwable) exp3);
            }
        }
        return pair;
    }

    static {
        LOG_TAG = HandWriteHandlerImpl.class.getSimpleName();
    }
}
