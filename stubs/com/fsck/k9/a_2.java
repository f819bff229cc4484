package com.fsck.k9;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.Account} (obfuscated {@code com.fsck.k9.a_2} in the fork the app
 * was built with): the account a store is opened for. Subclasses give the store URI
 * ({@code imap[+ssl[+]]://PLAIN|XOAUTH:user:secret@host:port}); see {@link com.fsck.k9.c.d.e}.
 */
public abstract class a_2 {

    public abstract String getStoreUri();
}
