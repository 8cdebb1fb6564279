/*
 * Tests whether a string is null or has no characters.
 */
package com.peldatec.util;

public class Util {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
