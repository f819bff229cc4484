package com.fsck.k9.c;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.mail.FetchProfile.Item} (obfuscated {@code com.fsck.k9.c.h}). A fetch
 * always fills the headers; BODY adds the body. The local mailbox keeps no flags but \Deleted, which a fetch
 * never returns, so FLAGS adds nothing.
 */
public enum h {
    BODY, FLAGS
}
