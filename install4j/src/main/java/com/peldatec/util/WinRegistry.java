/*
 * Reads one string value from the Windows registry by calling private native methods of the JDK's
 * WindowsPreferences through reflection. The key is opened for reading, the value is queried, the
 * key is closed, and the trailing zero byte is removed. When the class or its methods cannot be
 * found or made accessible, as off Windows, the result is null rather than an exception. Failures
 * inside the invoked methods still come out as InvocationTargetException.
 */
package com.peldatec.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Reads the Windows registry through the registry access of java.util.prefs.
 */
public class WinRegistry {

    /**
     * Negative as an int. readString widens it with Integer.toUnsignedLong, so the native call
     * receives the positive handle value.
     */
    public static final int HKEY_LOCAL_MACHINE = -2147483646; // 0x80000002
    private static final int KEY_READ = 0x20019;
    private static final int ERROR_SUCCESS = 0;

    /**
     * @return the string value, or null where there is no such value or no Windows registry
     */
    public static String readString(int hkey, String key, String valueName) throws IllegalAccessException, InvocationTargetException {
        Method openKey;
        Method queryValue;
        Method closeKey;
        try {
            Class<?> preferences = Class.forName("java.util.prefs.WindowsPreferences");
            openKey = preferences.getDeclaredMethod("WindowsRegOpenKey", long.class, byte[].class, int.class);
            queryValue = preferences.getDeclaredMethod("WindowsRegQueryValueEx", long.class, byte[].class);
            closeKey = preferences.getDeclaredMethod("WindowsRegCloseKey", long.class);
            openKey.setAccessible(true);
            queryValue.setAccessible(true);
            closeKey.setAccessible(true);
        } catch (ClassNotFoundException | NoSuchMethodException | RuntimeException e) {
            return null; // no Windows registry to read
        }

        // The call returns a two-slot array: slot 0 holds the opened handle and slot 1 holds the
        // error code checked next.
        long[] handle = (long[]) openKey.invoke(null, Integer.toUnsignedLong(hkey), toCString(key), KEY_READ);
        // A failed open leaves no handle, so the method returns without calling closeKey.
        if (handle[1] != ERROR_SUCCESS) {
            return null;
        }
        byte[] value = (byte[]) queryValue.invoke(null, handle[0], toCString(valueName));
        closeKey.invoke(null, handle[0]);
        // The native bytes end in a zero byte, so value.length - 1 drops it. For example, 4 bytes
        // for "abc" give "abc".
        return value == null ? null : new String(value, 0, value.length - 1, StandardCharsets.UTF_8);
    }

    /**
     * The native calls take zero-terminated bytes. The new array is zero-filled, so its extra last
     * byte is the terminator: "Key" gives 3 bytes plus 0, which is 4.
     */
    private static byte[] toCString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] cString = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, cString, 0, bytes.length);
        return cString;
    }
}
