/*
 * File helpers around content Uris and storage. resolveFileFromUri runs resolveFile on a new
 * thread named after the class. resolveFile first asks FileUtils for a real path. Lacking one, it
 * copies the Uri's stream into a file in the app's download directory, and the resulting File or
 * null is posted back through runOnUiThread. The other methods pass through to FileUtils, and
 * encrypt and decrypt call the same copy routine.
 */
package org.quadarix.gnotes.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.files.FileUtils;

/**
 * Files behind content Uris, free space for attachments, and the protected copies of private
 * data made for backups.
 */
public final class AppFileUtils {

    private static final String TAG = AppFileUtils.class.getSimpleName();

    private AppFileUtils() {
    }

    public static String getRealPathFromUri(Activity activity, Uri uri) {
        return FileUtils.getRealPathFromUri(activity, uri);
    }

    /** The Uri's last path segment without its extension, or null when it has none. */
    public static String getFileNameWithoutExtension(Uri uri) {
        // A null Uri and an empty last segment both give null.
        String name = uri == null ? null : uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name, e.g. report.tar.gz gives report.tar and
        // .nomedia stays .nomedia.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Free bytes where attachments are kept (external storage), -1 when it is not usable. */
    public static long getAvailableStorageBytes() {
        return FileUtils.getSdCardFreeSpace();
    }

    /**
     * Finds the file behind the Uri off the main thread and hands it to the callback on the main
     * thread. A Uri without a file path is copied into the app's external files; the callback gets
     * null when that fails.
     */
    public static void resolveFileFromUri(final Activity activity, final Uri uri,
            final FileCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy reads the whole stream, so it runs off the main thread. The callback
                // still runs on the main thread.
                final File file = resolveFile(activity, uri);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.accept(file);
                    }
                });
            }
        }, TAG).start();
    }

    private static File resolveFile(Activity activity, Uri uri) {
        // A real path is used as it is, with no copy.
        String path = getRealPathFromUri(activity, uri);
        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        String name = uri.getLastPathSegment();
        // When getExternalFilesDir returns null, the file goes to internal files instead.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // new File(name).getName() keeps only the last path part, e.g. a/b.jpg gives b.jpg. An
        // empty segment uses the current time in milliseconds as the name. A file of the same name
        // is overwritten.
        File file = new File(dir, TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis())
                : new File(name).getName());
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            // A null stream returns null before any file is opened.
            if (in == null) {
                return null;
            }
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // Copies in 8 KiB chunks. The nested finally blocks close the output and then
                    // the input, even when a read or write throws.
                    byte[] buffer = new byte[8 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file;
        } catch (IOException | SecurityException e) {
            AppLog.error(TAG, e.getMessage(), e);
            return null;
        }
    }

    /** Writes a protected copy of src to dest; decryptFile turns it back. */
    public static void encryptFile(String src, String dest) throws IOException {
        // Both directions call FileUtils.xorCopyFile the same way: src is read and dest is
        // written.
        FileUtils.xorCopyFile(src, dest);
    }

    public static void decryptFile(String src, String dest) throws IOException {
        FileUtils.xorCopyFile(src, dest);
    }
}
