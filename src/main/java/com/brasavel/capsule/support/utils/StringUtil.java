/*
 * Null-tolerant string checks and number parsing that return a caller-given default instead of
 * throwing.
 */
package com.brasavel.capsule.support.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * def is returned for null or non-numeric text.
     */
    public static int toInt(String str, int def) {
        return ParseUtils.parseInt(str, def);
    }

    public static long toLong(String str, long def) {
        try {
            // Long.parseLong also throws NumberFormatException for null, so null text returns def
            // too.
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
