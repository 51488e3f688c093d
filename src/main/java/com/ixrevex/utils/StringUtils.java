/*
 * Null-tolerant emptiness checks; a string of spaces counts as not empty.
 */
package com.ixrevex.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
