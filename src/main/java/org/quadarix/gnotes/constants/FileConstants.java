/*
 * Builds File paths under a hidden .GNotes directory on external storage. The directory constants
 * are fixed when the class loads, and the helpers derive per-note directories from a note id. The
 * type and route helpers create their directories, while the plain note-directory helper does not.
 */
package org.quadarix.gnotes.constants;

import android.os.Environment;

import java.io.File;

import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.util.TextHelper;

/**
 * Where the app keeps its files on external storage.
 */
public final class FileConstants {

    private FileConstants() {
    }

    /**
     * Layout under ".GNotes": one directory per note under "notes", named by the note id without
     * its mail decorations, with one directory per attachment type inside; handwriting keeps its
     * stroke files in "handwrite/route". Backups live in "Backup" (exports) and "Auto_Backup"
     * (copies of the database, preferences and lock pattern, prefixed "straw_").
     */
    public static final class AppFiles {
        /**
         * Read once at class load, so a later change of the external storage directory is not
         * picked up.
         */
        public static final String GNotes_Folder =
                Environment.getExternalStorageDirectory() + "/.GNotes/";
        public static final File GNOTES_DIR = new File(GNotes_Folder);
        public static final File GNOTES_NOTES_DIR = new File(GNOTES_DIR, "notes");
        public static final File GNOTES_BACKUP_DIR = new File(GNOTES_DIR, "Backup");
        public static final File GNOTES_AUTO_BACKUP_DIR = new File(GNOTES_DIR, "Auto_Backup");
        public static final String GNOTES_STRAW_DB_PREFIX = "straw_db_";
        public static final File GNOTES_STRAW_SP = new File(GNOTES_AUTO_BACKUP_DIR, "straw_sp");
        public static final File GNOTES_STRAW_PATTERN =
                new File(GNOTES_AUTO_BACKUP_DIR, "straw_pattern");

        private AppFiles() {
        }

        /** The note's directory; it is not created here. */
        public static File getNoteDirByNoteId(String noteId) {
            // Two ids that differ only in the removed mail decorations share one directory.
            return new File(GNOTES_NOTES_DIR, TextHelper.removeEmailDecorations(noteId));
        }

        /** The directory for one attachment type of the note, created when missing. */
        public static File getDirByNoteIdAndType(String noteId, FileType type) {
            File dir = new File(getNoteDirByNoteId(noteId), type.folder());
            // mkdirs also creates the note directory. Its false result, on failure or when the
            // directory already exists, is ignored, so the returned File may not exist.
            dir.mkdirs();
            return dir;
        }

        public static File getDirByNoteSidAndType(String noteSid, FileType type) {
            // Sids and ids map to the same directory; this only forwards the call.
            return getDirByNoteIdAndType(noteSid, type);
        }

        /** The directory of the note's handwriting stroke files, created when missing. */
        public static File getHandWriteRouteByNoteId(String noteId) {
            // Example: note n gives .GNotes/notes/n/handwrite/route, and the handwrite directory
            // is created first.
            File dir = new File(getDirByNoteIdAndType(noteId, FileType.HAND_WRITE), "route");
            dir.mkdirs();
            return dir;
        }

        public static File getHandWriteRouteByNoteSid(String noteSid) {
            return getHandWriteRouteByNoteId(noteSid);
        }

        /** Where the camera writes a photo before it is moved into a note. */
        public static File getTmpPhotoFile() {
            // Creates .GNotes so the camera can write there; every call returns the same path.
            GNOTES_DIR.mkdirs();
            return new File(GNOTES_DIR, "tmp_photo.jpg");
        }
    }
}
