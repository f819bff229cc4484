/*
 * Static lookup of a MIME type from a file name; the class has no instances.
 */
package org.quadarix.gnotes.opener;

import android.webkit.MimeTypeMap;

import org.apache.commons.io.FilenameUtils;

/**
 * MIME types of attachment files, taken from the file name's extension.
 */
public final class MimeTypes {

    private MimeTypes() {
    }

    /**
     * The MIME type the system knows for the name's extension, or null when it knows none.
     */
    public static String fromFileName(String fileName) {
        // Lower-cases the extension before the lookup, so "Photo.JPG" is looked up as "jpg". A
        // name without an extension yields an empty string.
        String extension = FilenameUtils.getExtension(fileName).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
