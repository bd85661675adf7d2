/*
 * Hashes the UTF-8 bytes of text with MessageDigest, using SHA-1 or MD5, and formats the digest as
 * hex.
 */
package cn.lanroren.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SFEncryptionUtil {

    /** SHA-1 of the UTF-8 text as upper-case hex pairs joined by "-", e.g. "A9-4A-...". */
    public static String SHA(String text) {
        byte[] digest = digest("SHA-1", text);
        StringBuilder sb = new StringBuilder();
        // The 20 bytes give 40 hex digits and 19 dashes.
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            // Masking with 0xFF stops negative bytes from sign-extending.
            sb.append(String.format("%02X", digest[i] & 0xFF));
        }
        return sb.toString();
    }

    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String MD5(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : getMD5Byte(text)) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] getMD5Byte(String text) {
        return digest("MD5", text);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            // String.valueOf hashes null as the text "null". Both algorithms are required on every
            // Java platform, so the exception is not expected.
            return MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
