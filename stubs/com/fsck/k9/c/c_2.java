package com.fsck.k9.c;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.mail.AuthenticationFailedException} (obfuscated
 * {@code com.fsck.k9.c.c_2}): the mailbox refused the login.
 */
public class c_2 extends o {

    public c_2(String message) {
        super(message);
    }
}
