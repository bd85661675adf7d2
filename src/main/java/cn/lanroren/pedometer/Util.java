/*
 * Static helpers that render an MD5 digest as hex and format a date with a pattern the caller
 * gives.
 */
package cn.lanroren.pedometer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
    // 32 lowercase hex digits of the UTF-8 text's MD5
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with sign 1 reads the digest as positive, and %032x restores leading
            // zeros that the number would drop.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getStringByFormat(Date date, String format) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe; it uses the
        // default locale and time zone.
        return new SimpleDateFormat(format).format(date);
    }
}
