/*
 * Runs InstallerUpdateDatabase against a live server. Each test recreates a version-1 test
 * database, writes eve.properties pointing at it, and runs the action with the compiler variable
 * country set to NZ. The checks cover the version and rows after an update, no-op runs, and the
 * restore of a backup file after a failed update.
 */
package com.peldatec.installer.custom.install4j;

import com.install4j.host.HostContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class InstallerUpdateDatabaseTest {

    @TempDir
    Path installDir;

    @BeforeEach
    void createVersionOneDatabase() throws Exception {
        // Dropping first lets CREATE succeed even when an earlier run left the database behind.
        TestSupport.sql("DROP DATABASE IF EXISTS eve_update_test", "CREATE DATABASE eve_update_test",
                "CREATE TABLE eve_update_test.dbversion (version INT NOT NULL)",
                "INSERT INTO eve_update_test.dbversion VALUES (1)");
    }

    private boolean run(String eveProperties) throws Exception {
        Path bin = Files.createDirectories(installDir.resolve("server/bin")); // where InstallerSetupEveProperties writes eve.properties
        // Passing null writes no eve.properties at all, which stands for a new install.
        if (eveProperties != null) {
            Files.writeString(bin.resolve("eve.properties"), eveProperties);
        }
        return new InstallerUpdateDatabase().install(new HostContext(installDir.toFile(), Map.of(), Map.of("country", "NZ")));
    }

    private boolean runOnTestDatabase() throws Exception {
        return run("DatabaseName=eve_update_test\nDatabaseHost=localhost\nDatabasePort=3306\n"
                + "DatabaseUsername=eve\nDatabasePassword=ZXZlLWxvY2Fs\n");
    }

    @Test
    void updatesDatabaseToNewestVersionForCountry() throws Exception {
        // The company table starts without a country column. After the update, its row reads NZ,
        // the country the action was run with.
        TestSupport.sql("CREATE TABLE eve_update_test.company (id INT PRIMARY KEY, name VARCHAR(60), currency CHAR(3))",
                "INSERT INTO eve_update_test.company VALUES (1, 'Kiwi Ltd', 'NZD')");
        assertTrue(runOnTestDatabase());
        assertEquals(List.of("2"), TestSupport.sql("SELECT version FROM eve_update_test.dbversion"));
        assertEquals(List.of("Kiwi Ltd/NZ"), TestSupport.sql("SELECT name, country FROM eve_update_test.company"));

        assertTrue(runOnTestDatabase()); // nothing newer to apply
        assertEquals(List.of("2"), TestSupport.sql("SELECT version FROM eve_update_test.dbversion"));
    }

    @Test
    void leavesNewInstallAlone() throws Exception {
        assertTrue(run(null));
        // A file without DatabaseName is also treated as a new install and succeeds.
        assertTrue(run("DatabaseHost=localhost\n"));
    }

    @Test
    void failedUpdateShowsErrorAndRestoresBackup() throws Exception {
        Path backup = Files.writeString(installDir.resolve("backup.db"), "backup");
        Path database = Files.writeString(installDir.resolve("eve.db"), "half updated");
        // System properties are JVM-wide, so they are cleared in finally to keep them away from
        // other tests.
        System.setProperty("updateBackupFile", backup.toString());
        System.setProperty("databaseFile", database.toString());
        try {
            assertFalse(runOnTestDatabase()); // version 1 without the company table the update alters
        } finally {
            System.clearProperty("updateBackupFile");
            System.clearProperty("databaseFile");
        }
        // On failure, the action copied the backup's contents over the database file.
        assertEquals("backup", Files.readString(database));
        // The failed update leaves the recorded version at 1.
        assertEquals(List.of("1"), TestSupport.sql("SELECT version FROM eve_update_test.dbversion"));
    }
}
