package com.fsck.k9.c;

/** Stand-in for K-9 Mail's {@code com.fsck.k9.mail.Folder.OpenMode} (obfuscated {@code com.fsck.k9.c.l}). */
public enum l {
    READ_WRITE
}
