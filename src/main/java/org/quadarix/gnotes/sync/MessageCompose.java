/*
 * Turns a local note into a mail message, and a fetched message back into a note, so notes can be
 * kept as messages in a mail folder. messageFromNotes starts from the bare message that
 * messageFromDeletedNotes builds. It then adds the subject, the sent date, the X- headers and,
 * when attachment files exist, a multipart with the text first. notesFromMessage reads the same
 * headers back, with fallbacks, and takes the first plain-text part as the content; loadAttachment
 * copies the attachment parts to disk in a separate pass. The header names and the X-File-Type
 * values tie both directions together, so a change to one side needs the same change on the other.
 */
package org.quadarix.gnotes.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fsck.k9.c.n;
import com.fsck.k9.c.o;
import com.fsck.k9.c.c.l;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.preference.PreferenceStore;

/**
 * A note as the mail message kept for it in the account's notes folder, and back. The message's
 * Message-ID is the note id (already in address form) and its UID the note's sid; the subject is
 * the note's first line and the text its content; the note's fields travel in X- headers named
 * like the hidden fields of the HTML export (util/RstoreResponseParser); each attachment is
 * a part of its own, its type in X-File-Type.
 */
public final class MessageCompose {

    /**
     * Header names shared by writing and reading. Renaming one means notes already stored in the
     * folder carry a header the reader no longer finds, and those fields fall back to their
     * defaults.
     */
    private static final String UNIQUE_ID = "X-Universally-Unique-Identifier";
    private static final String CREATED = "X-Created-Date";
    private static final String MODIFIED = "X-Modified-Date";
    private static final String TEXT_TYPE = "X-Text-Type";
    private static final String FOLDER_SID = "X-Folder-Sid";
    private static final String FOLDER_NAME = "X-Folder-Name";
    private static final String REMINDER = "X-Reminder-Date";
    private static final String REPEAT = "X-Repeat-Flag";
    /**
     * Set on each attachment part to the FileType enum name, e.g. PHOTO. fileType() matches it
     * back case-insensitively and guesses from the MIME type only when the header is missing or
     * unknown.
     */
    private static final String FILE_TYPE = "X-File-Type";

    /**
     * Only static helpers; no instances.
     */
    private MessageCompose() {
    }

    /** The message for a note, with its attachments; photos are scaled to the e-mail image size setting. */
    public static l messageFromNotes(Note2 note, GNotesApplication application) throws o {
        try {
            // Starting from the deleted-note form keeps the identifying fields in one place, so a
            // trashed note and a live one carry the same ids.
            l message = messageFromDeletedNotes(note);
            message.setSubject(Note2.firstLine(note.content), "UTF-8");
            // A note never saved with a modification time (0 or less) gets the current time, so
            // the message always has a sent date. notesFromMessage uses that date as the fallback
            // for missing time headers.
            message.setSentDate(new Date(note.modifiedTime > 0 ? note.modifiedTime : System.currentTimeMillis()));
            message.setHeader(UNIQUE_ID, note.noteId);
            message.setHeader(CREATED, String.valueOf(note.createdTime));
            message.setHeader(MODIFIED, String.valueOf(note.modifiedTime));
            // Written as the numeric value() of the kind, with TEXT when none is set. The reader
            // first parses a number and tries the text form only after that fails.
            message.setHeader(TEXT_TYPE, String.valueOf((note.kind == null ? Kind.TEXT : note.kind).value()));
            message.setHeader(FOLDER_SID, String.valueOf(note.folderSid));
            // A folder name may hold non-ASCII characters, which a header cannot carry raw. The
            // encoded word is decoded again in notesFromMessage.
            message.setHeader(FOLDER_NAME, MimeUtility.encodeText(String.valueOf(note.folderName), "UTF-8", null));
            message.setHeader(REMINDER, String.valueOf(note.reminderTime));
            message.setHeader(REPEAT, String.valueOf(note.repeatFlag));
            String text = note.content == null ? "" : note.content;
            MimeMultipart multipart = new MimeMultipart();
            // Attachments marked deleted, or whose file is gone from disk, are left out without
            // notice, so the message may carry fewer parts than the note has rows.
            for (Attachment2 attachment : note.attachments) {
                File file = new File(attachment.localPath);
                if (attachment.deleted == 0 && file.isFile()) {
                    multipart.addBodyPart(attachmentPart(attachment, file));
                }
            }
            // Without any attachment part, the message stays a single text/plain body rather than
            // a multipart with one part.
            if (multipart.getCount() == 0) {
                message.setText(text, "UTF-8");
            } else {
                MimeBodyPart body = new MimeBodyPart();
                body.setText(text, "UTF-8");
                // The text part goes in at index 0 so that it comes first. notesFromMessage takes
                // the first non-attachment text/plain part as the content.
                multipart.addBodyPart(body, 0);
                message.setContent(multipart);
            }
            return message;
        } catch (MessagingException | IOException e) {
            // Both mail errors and file errors end here, reported with the note id and the cause's
            // message; the cause object itself is not kept.
            throw new o("Note " + note.noteId + " not composed: " + e.getMessage());
        }
    }

    /** The message standing for a note that goes to the trash: only its UID and Message-ID. */
    public static l messageFromDeletedNotes(Note2 note) {
        // Nothing but the two ids is set here; messageFromNotes adds all the content on top of
        // this.
        l message = new l();
        message.a(note.sid);
        message.e(note.noteId);
        return message;
    }

    /** The note a fetched message holds, without its attachments (see loadAttachment). */
    public static Note2 notesFromMessage(n message) throws o {
        try {
            Note2 note = new Note2();
            note.sid = message.a();
            note.noteId = header(message, UNIQUE_ID);
            // A message without the X- id header, such as one not written by messageFromNotes,
            // falls back to the value returned by message.f().
            if (TextUtils.isEmpty(note.noteId)) {
                note.noteId = message.f();
            }
            String kind = header(message, TEXT_TYPE);
            // The kind header is normally the number messageFromNotes wrote. A non-numeric value,
            // including null (which parseInt rejects with NumberFormatException), is looked up by
            // its text instead.
            try {
                note.kind = Kind.getKind(Integer.parseInt(kind));
            } catch (NumberFormatException e) {
                note.kind = Kind.getKind(kind);
            }
            note.folderSid = header(message, FOLDER_SID);
            String folderName = header(message, FOLDER_NAME);
            note.folderName = folderName == null ? null : MimeUtility.decodeText(folderName);
            Date sent = message.getSentDate();
            // Missing or unparsable created and modified headers take the sent date, or the
            // current time when the message has none. Reminder and repeat default to 0.
            long now = sent != null ? sent.getTime() : System.currentTimeMillis();
            note.createdTime = number(header(message, CREATED), now);
            note.modifiedTime = number(header(message, MODIFIED), now);
            note.reminderTime = number(header(message, REMINDER), 0);
            // The cast keeps only the low 32 bits. A value written by messageFromNotes always
            // fits, because it came from an int.
            note.repeatFlag = (int) number(header(message, REPEAT), 0);
            Object content = message.getContent();
            String text = "";
            // In a multipart, any attachment part only sets hasAttach; loadAttachment reads the
            // files. The first plain-text part with non-empty content becomes the note text, so an
            // empty first text part lets a later one take its place.
            if (content instanceof Multipart) {
                Multipart multipart = (Multipart) content;
                for (int i = 0; i < multipart.getCount(); i++) {
                    BodyPart part = multipart.getBodyPart(i);
                    if (isAttachment(part)) {
                        note.hasAttach = true;
                    } else if (part.isMimeType("text/plain") && TextUtils.isEmpty(text)) {
                        text = String.valueOf(part.getContent());
                    }
                }
            } else if (content != null) {
                text = String.valueOf(content);
            }
            // Mail bodies use CRLF line ends, and they are turned back into the \n the note text
            // uses, e.g. "a\r\nb" becomes "a\nb".
            note.content = text.replace("\r\n", "\n");
            return note;
        } catch (MessagingException | IOException e) {
            throw new o("Message " + message.a() + " unreadable: " + e.getMessage());
        }
    }

    /**
     * Saves the attachment parts of a fetched message, from the part at startIndex on, into the
     * note's directory and returns them, not yet stored.
     */
    public static ArrayList<Attachment2> loadAttachment(String noteId, n message, int startIndex) throws o {
        ArrayList<Attachment2> attachments = new ArrayList<Attachment2>();
        try {
            Object content = message.getContent();
            // A message that is not multipart has no attachment parts, so the list stays empty.
            if (!(content instanceof Multipart)) {
                return attachments;
            }
            Multipart multipart = (Multipart) content;
            // startIndex lets a caller skip leading parts; e.g. 1 passes over the text part that
            // messageFromNotes puts first. Only parts that isAttachment accepts are saved.
            for (int i = startIndex; i < multipart.getCount(); i++) {
                BodyPart part = multipart.getBodyPart(i);
                if (!isAttachment(part)) {
                    continue;
                }
                Attachment2 attachment = new Attachment2();
                attachment.noteId = noteId;
                attachment.fileType = fileType(part);
                // getName() keeps only the last path element, so a part named "dir/photo.jpg" is
                // saved as photo.jpg in the note's directory. A part without a file name becomes
                // "attachment" plus its index, e.g. attachment2. Two parts with the same name
                // write the same file, the later one replacing it.
                attachment.fileName = new File(part.getFileName() == null ? "attachment" + i
                        : MimeUtility.decodeText(part.getFileName())).getName();
                attachment.description = part.getDescription();
                File dir = FileConstants.AppFiles.getDirByNoteIdAndType(noteId, attachment.fileType);
                // The directory is created first because FileOutputStream does not create missing
                // parent directories. mkdirs returns false when the directory already exists, and
                // that result is not needed.
                dir.mkdirs();
                File file = new File(dir, attachment.fileName);
                // Both streams are closed by try-with-resources even when the copy fails. A
                // failure ends the whole method, so the attachments collected so far are not
                // returned, though their files stay on disk.
                try (InputStream in = part.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                }
                attachment.localPath = file.getPath();
                // The size is the decoded length written to disk, not the size of the encoded
                // part.
                attachment.size = file.length();
                attachments.add(attachment);
            }
            return attachments;
        } catch (MessagingException | IOException e) {
            throw new o("Attachments of " + noteId + " unreadable: " + e.getMessage());
        }
    }

    /** The MIME type of a file by its extension; application/octet-stream when unknown. */
    public static String getMimeTypeByExtension(String fileName) {
        // When the URL-based lookup yields no extension, the text after the last dot is taken
        // instead, e.g. "notes.TXT" gives "TXT".
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (TextUtils.isEmpty(extension) && fileName != null && fileName.lastIndexOf('.') >= 0) {
            extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        // MimeTypeMap keys are lower case, so the extension is lowercased with Locale.US to avoid
        // locale-specific case rules; "JPG" becomes "jpg" and maps to image/jpeg. A name with no
        // dot, or one ending in a dot, leaves no extension and gives application/octet-stream.
        String type = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * Builds one attachment part. A photo that scalePhoto shrinks goes in as in-memory JPEG bytes
     * and keeps the note's file name even if the source was another format. Every other file is
     * attached from disk, with a type guessed from its name. The file name is encoded so non-ASCII
     * names survive.
     */
    private static MimeBodyPart attachmentPart(Attachment2 attachment, File file)
            throws MessagingException, IOException {
        MimeBodyPart part = new MimeBodyPart();
        // An attachment without a stored name uses the file's own name.
        String name = TextUtils.isEmpty(attachment.fileName) ? file.getName() : attachment.fileName;
        byte[] scaled = attachment.fileType == FileType.PHOTO ? scalePhoto(file) : null;
        if (scaled != null) {
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(scaled, "image/jpeg")));
        } else {
            part.attachFile(file, getMimeTypeByExtension(name), null);
        }
        part.setDisposition(Part.ATTACHMENT);
        part.setFileName(MimeUtility.encodeText(name, "UTF-8", null));
        part.setHeader(FILE_TYPE, attachment.fileType.name());
        if (!TextUtils.isEmpty(attachment.description)) {
            // The description is written only when present; loadAttachment reads it back through
            // getDescription.
            part.setDescription(attachment.description, "UTF-8");
        }
        return part;
    }

    /** A photo scaled down to the e-mail image size (1 small, 2 medium, 3 original: null). */
    private static byte[] scalePhoto(File file) {
        int edge;
        // Setting 1 gives a 640-pixel longest edge and 3 keeps the original; any other value, 2
        // included, gives 1280.
        switch (PreferenceStore.getInstance().getImageSize()) {
            case 1:
                edge = 640;
                break;
            case 3:
                return null;
            default:
                edge = 1280;
                break;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Null means the original file is attached unchanged. That happens when the file cannot be
        // decoded or its longest edge is already no larger than the target, so photos are never
        // scaled up.
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= edge) {
            return null;
        }
        // One factor for both sides keeps the aspect ratio; e.g. a 4000 x 3000 photo with edge
        // 1280 gives 0.32 and becomes 1280 x 960.
        float scale = (float) edge / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 90, whatever the source format.
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * A part counts as an attachment when its disposition says so or when it has any file name, so
     * an inline part with a file name is saved as an attachment too.
     */
    private static boolean isAttachment(Part part) throws MessagingException {
        return Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null;
    }

    private static FileType fileType(Part part) throws MessagingException {
        String[] type = part.getHeader(FILE_TYPE);
        if (type != null) {
            for (FileType fileType : FileType.values()) {
                if (fileType.name().equalsIgnoreCase(type[0].trim())) {
                    return fileType;
                }
            }
        }
        // Without a known header value (only the first one is compared), the kind is guessed from
        // the MIME type. image, audio and video map to PHOTO, VOICE and VIDEO, and anything else
        // maps to OTHER.
        if (part.isMimeType("image/*")) {
            return FileType.PHOTO;
        } else if (part.isMimeType("audio/*")) {
            return FileType.VOICE;
        } else if (part.isMimeType("video/*")) {
            return FileType.VIDEO;
        }
        return FileType.OTHER;
    }

    /**
     * Values are trimmed, and a missing header gives null, which callers treat as absent.
     */
    private static String header(n message, String name) throws MessagingException {
        String value = message.getHeader(name, null);
        return value == null ? null : value.trim();
    }

    /**
     * An empty value and one that is not a whole number in long range both give the fallback; e.g.
     * "12x" or "" with fallback 0 give 0, while "42" gives 42.
     */
    private static long number(String value, long fallback) {
        try {
            return TextUtils.isEmpty(value) ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
