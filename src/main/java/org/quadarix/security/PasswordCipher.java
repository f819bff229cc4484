package org.quadarix.security;

/**
 * Turns a digest into the lower-case hex text the key app compares.
 */
public final class PasswordCipher {

    private PasswordCipher() {
    }

    public static String encode(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
