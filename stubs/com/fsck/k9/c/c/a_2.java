package com.fsck.k9.c.c;

import java.io.File;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.mail.internet.BinaryTempFileBody} (obfuscated
 * {@code com.fsck.k9.c.c.a_2}): the directory where fetched message bodies are kept, out of memory.
 */
public class a_2 {

    private static File directory;

    /** Sets the directory for bodies fetched from here on (null: the system's temporary directory). */
    public static void a(File directory) {
        if (directory != null) {
            directory.mkdirs();
        }
        a_2.directory = directory;
    }

    public static File directory() {
        return directory;
    }
}
