/*
 * Lenient parsers that never throw on bad input: null or unparsable text yields a fallback
 * instead. That fallback is -1 for the numeric parsers unless parseInt is given its own default,
 * and null for parseURL and for parseString without a default. A real input of "-1" cannot be told
 * apart from a failure.
 */
package com.brasavel.capsule.support.utils;

import java.net.MalformedURLException;
import java.net.URL;

public final class ParseUtils {

    public static double parseDouble(String source) {
        double result = -1;
        if (source != null) {
            try {
                result = Double.parseDouble(source);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static int parseInt(String source) {
        return parseInt(source, -1);
    }

    public static int parseInt(String source, int def) {
        int result = def;
        if (source != null) {
            try {
                // Decimal text such as "12.5", or a value beyond int range, throws
                // NumberFormatException and leaves the default.
                result = Integer.valueOf(source);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static long parseLong(String source) {
        long result = -1;
        if (source != null) {
            try {
                result = Long.parseLong(source);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static String parseString(Object object) {
        return parseString(object, null);
    }

    public static String parseString(Object object, String def) {
        // Any non-null object, including an empty string, is converted with String.valueOf; only
        // null falls back to def.
        return object != null ? String.valueOf(object) : def;
    }

    public static URL parseURL(String url_string) {
        URL url = null;
        if (url_string != null) {
            try {
                url = new URL(url_string);
            } catch (MalformedURLException e) {
            }
        }
        return url;
    }

}
