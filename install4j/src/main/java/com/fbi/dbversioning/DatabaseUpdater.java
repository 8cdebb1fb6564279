/*
 * Brings a MySQL database up to the newest bundled schema version. It reads the recorded version,
 * runs each next-numbered update script while one exists, and records each version reached. SQL
 * and I/O failures are rethrown as DatabaseUpdateException.
 */
package com.fbi.dbversioning;

import com.peldatec.eve.database.DatabaseSettings;
import com.peldatec.eve.database.MySqlConnectionBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Applies the update scripts beside this class (update_N.sql brings a database to version N) that are newer
 * than the version the database records.
 */
public class DatabaseUpdater {

    public static void installerUpdate(DatabaseSettings dbSettings, String country) throws DatabaseUpdateException {
        try (Connection connection = MySqlConnectionBuilder.createHostConnection(dbSettings.getHost(), dbSettings.getPort(), dbSettings.getUsername(), dbSettings.getCleanPassword())) {
            connection.setCatalog(dbSettings.getDbName());
            Statement statement = connection.createStatement();
            int version;
            try (ResultSet resultSet = statement.executeQuery("SELECT version FROM dbversion")) {
                resultSet.next();
                version = resultSet.getInt(1);
            }
            // Example: stored version 5, with update_6.sql and update_7.sql present and no
            // update_8.sql, runs two scripts and leaves version 7.
            for (int next = version + 1; DatabaseUpdater.class.getResource("update_" + next + ".sql") != null; next++) {
                System.setProperty("progressMessage", "Updating database to version " + next);
                String script;
                try (InputStream in = DatabaseUpdater.class.getResourceAsStream("update_" + next + ".sql")) {
                    script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${country}", country);
                }
                // Each piece between semicolons runs as one statement, so a statement may not
                // contain a semicolon of its own. Blank pieces, such as the text after the last
                // semicolon, are skipped.
                for (String sql : script.split(";")) {
                    if (!sql.isBlank()) {
                        statement.execute(sql);
                    }
                }
                // Raised after each script, so a failure midway leaves the version at the last
                // complete script, and a rerun starts with the failed one.
                statement.executeUpdate("UPDATE dbversion SET version = " + next);
            }
        } catch (SQLException | IOException e) {
            throw new DatabaseUpdateException(e.getMessage(), e);
        }
    }
}
