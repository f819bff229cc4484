package com.fsck.k9.c;

import java.util.ArrayList;

/** Stand-in for K-9 Mail's {@code com.fsck.k9.mail.FetchProfile} (obfuscated {@code com.fsck.k9.c.g}). */
public class g extends ArrayList<h> {
}
