/*
 * Checked exception carrying the message and cause of a failed database update.
 */
package com.fbi.dbversioning;

public class DatabaseUpdateException extends Exception {

    public DatabaseUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
