package com.fsck.k9.c;

import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.mail.Message} (obfuscated {@code com.fsck.k9.c.n}): a message and
 * its UID in the folder it came from. Headers and content are JavaMail's MIME model, which this extends (read
 * attachments through {@code getInputStream()}); a Message-ID that is set is kept when the message is written.
 */
public abstract class n extends MimeMessage {

    private String uid;

    protected n() {
        super((Session) null);
    }

    /** The UID. */
    public String a() {
        return uid;
    }

    /** Sets the UID. */
    public void a(String uid) {
        this.uid = uid;
    }

    /** The Message-ID header. */
    public String f() {
        try {
            return getMessageID();
        } catch (MessagingException ex) {
            return null;
        }
    }

    /** Replaces what the message holds with RFC 822 text: its headers, and with {@code body} its content too. */
    public void load(InputStream in, boolean body) throws MessagingException {
        if (body) {
            parse(in);
        } else {
            headers = createInternetHeaders(in);
        }
        dh = null;
        cachedContent = null;
    }

    @Override
    protected void updateMessageID() throws MessagingException {
        // JavaMail's MimeMessage sets a new Message-ID on every saveChanges, while this stub keeps
        // a Message-ID that is already set.
        if (getHeader("Message-ID") == null) {
            super.updateMessageID();
        }
    }
}
