/*
 * Validates phone numbers and number text with precompiled patterns; every check returns false for
 * null.
 */
package cn.lanroren.base.util;

import java.util.regex.Pattern;

public class SFCheckUtil {

    private static final Pattern MOBILE = Pattern.compile("^(86)?1[3-9]\\d{9}$");
    /**
     * Unlike the other checks, input is not trimmed, so " 12" fails.
     */
    private static final Pattern NUMBERIC = Pattern.compile("^\\d+$");
    /**
     * Digits are needed on both sides of a point: "-1.5" matches, but "1." and ".5" do not.
     */
    private static final Pattern NUMBER_DECIMAL = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    /** A mainland mobile number: 11 digits starting with 1, optionally behind the country code 86. */
    public static boolean CheckMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    public static boolean isNumberic(String str) {
        return str != null && NUMBERIC.matcher(str).matches();
    }

    public static boolean isNumberDecimal(String str) {
        return str != null && NUMBER_DECIMAL.matcher(str.trim()).matches();
    }
}
