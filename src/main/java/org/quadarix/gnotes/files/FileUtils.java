/*
 * Stateless static helpers on a class that cannot be instantiated. They cover type lookup by
 * extension, free-space queries through Environment, byte counts rendered as text (FileInfoDialog
 * uses formatSize), and Uri-to-path resolution through the content resolver. The last is a
 * streaming copy that masks each byte, so its output can be fed back through it to restore the
 * input.
 */
package org.quadarix.gnotes.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

import org.quadarix.gnotes.constants.Constants.FileType;

/**
 * File helpers: attachment type by extension, free space, sizes for display, and the masked copy
 * used for backups of private data.
 */
public final class FileUtils {

    /** The byte every byte is XORed with by xorCopyFile. */
    private static final int XOR_MASK = 0x5A;

    private FileUtils() {
    }

    /**
     * The attachment type of a file name or path by its extension, case-insensitive: images are
     * PHOTO, audio VOICE, video VIDEO, anything else (or no extension) OTHER.
     */
    public static FileType getFileType(String name) {
        // Starts empty, so a null or empty name, or one without a dot, reaches the default branch
        // and gives OTHER.
        String ext = "";
        if (!TextUtils.isEmpty(name)) {
            // Only the last path segment is searched for a dot. For a/b.c/notes the directory's
            // dot is ignored and the result is OTHER; for photo.JPG the extension becomes jpg and
            // the result is PHOTO.
            String base = new File(name).getName();
            int dot = base.lastIndexOf('.');
            if (dot >= 0) {
                // Locale.US keeps the lowering independent of the device language; a trailing dot,
                // as in memo., leaves an empty extension.
                ext = base.substring(dot + 1).toLowerCase(Locale.US);
            }
        }
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return FileType.PHOTO;
            case "amr":
            case "mp3":
            case "wav":
            case "m4a":
            case "aac":
            case "ogg":
            // The voice recorder writes its memos as .3gpp (AAC audio).
            case "3gpp":
                return FileType.VOICE;
            case "mp4":
            // 3gp counts as video here, while 3gpp above counts as voice.
            case "3gp":
            case "avi":
            case "mkv":
            case "mov":
            case "wmv":
                return FileType.VIDEO;
            default:
                return FileType.OTHER;
        }
    }

    /** Free bytes on external storage, or -1 when it is not usable. */
    public static long getSdCardFreeSpace() {
        // Non-removable storage counts as usable even when its state is not MEDIA_MOUNTED; only
        // removable storage that is not mounted gives -1.
        boolean usable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
        return usable ? Environment.getExternalStorageDirectory().getUsableSpace() : -1L;
    }

    /** Free bytes on the internal data partition. */
    public static long getDataFreeSpace() {
        return Environment.getDataDirectory().getUsableSpace();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** For example "512 B", "1.5 KB", "2.25 MB". */
    public static String formatSize(long size) {
        // Values under 1024, including 0 and negative counts, print as plain bytes, so 1000 gives
        // 1000 B.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides until the value is below 1024 or TB is reached. For example, 1100 becomes
        // 1.07421875 with unit 0, printed as 1.07 KB; 2^50 bytes stops at TB and prints as 1024
        // TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The #.## pattern drops trailing zeros, so 1024 prints as 1 KB; DecimalFormat uses the
        // default locale's decimal separator.
        return new DecimalFormat("#.##").format(value) + " " + units[unit];
    }

    /**
     * The file system path behind a file: or media content Uri, or null when the Uri has none
     * (for example a document that only offers a stream).
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri needs no query; its path is returned as is.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column of the first row is read; a null or empty cursor, or a missing
            // column, leaves path null.
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // A provider without a DATA column or without read access leaves the path unknown.
            path = null;
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Copies from to to with every byte XORed with a fixed mask; copying the copy the same way
     * gives the original back. The target's directory is created when missing.
     */
    public static void xorCopyFile(String from, String to) throws IOException {
        File target = new File(to);
        File dir = target.getParentFile();
        if (dir != null) {
            // When the directory cannot be created, the FileOutputStream constructor below throws
            // FileNotFoundException, an IOException, to the caller.
            dir.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            // An existing target is truncated and overwritten. The nested try blocks close the
            // output before the input, and close each one even when copying or the other close
            // throws.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8 * 1024];
                int read;
                // If reading or writing throws partway through, the target keeps the bytes written
                // so far.
                while ((read = in.read(buffer)) != -1) {
                    // Only the bytes just read are masked and written, so a short final chunk
                    // carries no stale bytes from the previous pass.
                    for (int i = 0; i < read; i++) {
                        buffer[i] = (byte) (buffer[i] ^ XOR_MASK);
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
