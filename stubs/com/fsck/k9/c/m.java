package com.fsck.k9.c;

import android.content.Context;

/**
 * Stand-in for the fork's {@code com.fsck.k9.c.m}, the library's holder of the application context (K-9's
 * {@code K9.app}). The local mailbox needs no context; the app sets it before building a store.
 */
public class m {

    public static Context c;
}
