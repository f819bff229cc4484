/*
 * Encrypts a string to Base64 text holding a random 16-byte IV followed by the AES/CBC ciphertext,
 * and decrypt splits that text back at byte 16; both derive the same key on every call. Any
 * failure, including null or malformed input, comes out as an IllegalStateException.
 */
package org.quadarix.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible cipher for the account password kept in the User table (AES, a fresh IV per value,
 * Base64 text), and the hex encoding of digests.
 */
public final class PasswordCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private PasswordCipher() {
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For example a 5-byte password pads to one 16-byte block, so out has 32 bytes and the
            // Base64 text 44 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex digits of the given bytes. */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes positive, so (byte) -1 becomes "ff"; an empty
            // array gives an empty string.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(PasswordCipher.class.getName().getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are used, giving an AES-128 key; since it comes
        // from this class's name, renaming or moving the class changes the key and earlier values
        // no longer decrypt.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
