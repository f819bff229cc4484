/*
 * Holds a log tag that StructureFilesTask uses in its error messages.
 */
package org.quadarix.gnotes.fileops;

public class TempFileCleaner {
    static final String TAG = TempFileCleaner.class.getSimpleName();
}
