// Stand-in for install4j's Util: messages and the log go to standard error.
package com.install4j.api;

public class Util {

    public static void showErrorMessage(String message) {
        System.err.println("error: " + message);
    }

    public static void logError(Throwable throwable, String message) {
        System.err.println("log: " + message + (throwable == null ? "" : " (" + throwable + ")"));
    }

    public static void log(Throwable throwable) {
        System.err.println("log: " + throwable);
    }
}
