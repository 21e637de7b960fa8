package com.androidplus.util;

/**
 * Stand-in for the androidplus string helpers, which no registry serves.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
