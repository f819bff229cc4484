package com.fsck.k9.c;

/** Stand-in for K-9 Mail's {@code com.fsck.k9.mail.MessagingException} (obfuscated {@code com.fsck.k9.c.o}). */
public class o extends Exception {

    public o(String message) {
        super(message);
    }
}
