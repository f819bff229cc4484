/*
 * Returns one constant string on every call; changing it changes every hash built with it.
 */
package org.quadarix.security;

/**
 * The salt mixed into the device hash that ProState sends to the key app.
 */
public final class SaltProvider {

    private SaltProvider() {
    }

    public static String getSalt() {
        return "org.quadarix.gnotes.key";
    }
}
