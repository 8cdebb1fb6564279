package com.fbi.util;

/**
 * DatabaseSettings.getCleanPassword decodes this value before it is used to connect.
 */
public class DbConfig {

    /** The local database account's password in its stored form (Base64 of the plain text). */
    public static final String MY_PW = "ZXZlLWxvY2Fs";
}
