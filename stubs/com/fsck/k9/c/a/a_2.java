package com.fsck.k9.c.a;

import com.fsck.k9.c.o;

/**
 * Stand-in for the fork's {@code com.fsck.k9.c.a.a_2}, a K-9 {@code MessagingException} subtype that the app
 * treats as an authorization error (K-9's {@code CertificateValidationException} is the likely original). The
 * local mailbox has no certificates, so nothing raises it.
 */
public class a_2 extends o {

    public a_2(String message) {
        super(message);
    }
}
