/*
 * isEmpty treats text made only of whitespace as empty, unlike TextUtils.isEmpty. encode turns
 * text into a fixed-length hex digest that cannot be turned back into the text.
 */
package org.quadarix.gnotes.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String checks and the one-way encoding used for stored secrets.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for text made only of whitespace. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits; null stays null. Used for the lock
     * passcode, which is stored only in this form.
     */
    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Using UTF-8 bytes makes the digest the same on every device, whatever its default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // & 0xff keeps each byte to two digits, so the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this is not expected; the
            // exception is rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
