package com.fsck.k9.c;

import javax.mail.internet.InternetAddress;

/** Stand-in for K-9 Mail's {@code com.fsck.k9.mail.Address} (obfuscated {@code com.fsck.k9.c.a_2}). */
public class a_2 extends InternetAddress {

    /** An address such as {@code user@example.com}; the second argument carries nothing. */
    public a_2(String address, byte unused) {
        setAddress(address);
    }
}
