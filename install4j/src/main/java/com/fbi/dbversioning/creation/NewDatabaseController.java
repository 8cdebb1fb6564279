/*
 * Builds a database by piping bundled SQL scripts into the MySQL command-line client.
 * setupMySqlDatabase loads the schema; importDemoData then loads a country script followed by an
 * industry script on a background thread. A failed script surfaces as an FbiException carrying the
 * client's output. The thread stores its failure in a FeedbackException; when wait is true it has
 * been joined before the caller reads it, otherwise the failure may be set later.
 */
package com.fbi.dbversioning.creation;

import com.fbi.sdk.constants.CountryConst;
import com.fbi.sdk.constants.installer.IndustryTypeConst;
import com.fbi.util.FbiException;
import com.peldatec.eve.database.DatabaseSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Creates a new database through the MySQL command-line client, with the scripts beside this class.
 */
public class NewDatabaseController {

    public static void setupMySqlDatabase(DatabaseSettings dbSettings, String mysqlBinPath) throws FbiException {
        runScript(dbSettings, mysqlBinPath, "schema.sql");
    }

    /** Imports the country's and the industry's demo data on a thread of its own; a failure is handed back in feedbackException. */
    public static void importDemoData(DatabaseSettings dbSettings, String mysqlBinPath, CountryConst country,
                                      IndustryTypeConst industryType, boolean wait, FeedbackException feedbackException) {
        Thread importThread = new Thread(() -> {
            try {
                // Example: country CA and industry RETAIL run demo_CA.sql and then
                // demo_retail.sql; the second runs only if the first succeeds.
                runScript(dbSettings, mysqlBinPath, "demo_" + country.getCode() + ".sql");
                runScript(dbSettings, mysqlBinPath, "demo_" + industryType.name().toLowerCase(Locale.US) + ".sql");
            } catch (Exception e) {
                feedbackException.setException(e);
            }
        });
        importThread.start();
        if (wait) {
            try {
                importThread.join();
            } catch (InterruptedException e) {
                feedbackException.setException(e);
            }
        }
    }

    // Runs the client found in mysqlBinPath with the script on its standard input
    private static void runScript(DatabaseSettings dbSettings, String mysqlBinPath, String script) throws FbiException {
        // mysqlBinPath is prefixed as is, so it must end with a separator. Error output is merged
        // into standard output so that one read drains both.
        ProcessBuilder builder = new ProcessBuilder(mysqlBinPath + "mysql", "--host=" + dbSettings.getHost(),
                "--port=" + dbSettings.getPort(), "--user=" + dbSettings.getUsername(),
                "--password=" + dbSettings.getCleanPassword(), dbSettings.getDbName()).redirectErrorStream(true);
        try {
            Process process = builder.start();
            try (InputStream in = NewDatabaseController.class.getResourceAsStream(script);
                 OutputStream out = process.getOutputStream()) {
                // Closing the output stream at the end of the try block ends the client's input,
                // which lets it finish the script and exit.
                in.transferTo(out);
            } catch (IOException ignore) {
                // the client stopped reading: its output says why
            }
            // Reading all output before waitFor keeps the client from blocking on a full pipe.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            // A nonzero exit code becomes an FbiException whose message is the client's trimmed
            // output.
            if (process.waitFor() != 0) {
                throw new FbiException(output, null);
            }
        } catch (IOException | InterruptedException e) {
            throw new FbiException(e.getMessage(), e);
        }
    }

    public static class FeedbackException {

        /**
         * Volatile, so a failure set on the import thread is visible to the thread that reads it.
         */
        private volatile Exception exception;

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }
}
