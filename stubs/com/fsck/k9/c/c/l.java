package com.fsck.k9.c.c;

import com.fsck.k9.c.a_2;
import com.fsck.k9.c.n;

import javax.mail.MessagingException;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.mail.internet.MimeMessage} (obfuscated {@code com.fsck.k9.c.c.l}).
 * Subject, headers and the (multipart) content are set and read through JavaMail's {@code MimeMessage}.
 */
public class l extends n {

    public l() {
    }

    /** Sets the From address. */
    public void a(a_2 from) {
        try {
            setFrom(from);
        } catch (MessagingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Sets the Message-ID header to the given text as it is. */
    public void e(String messageId) {
        try {
            setHeader("Message-ID", messageId);
        } catch (MessagingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
