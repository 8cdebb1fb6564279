/*
 * Checked exception with a message and cause, thrown when a database script fails.
 */
package com.fbi.util;

public class FbiException extends Exception {

    public FbiException(String message, Throwable cause) {
        super(message, cause);
    }
}
