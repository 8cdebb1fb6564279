/*
 * Runs InstallerCreateDemoData against a live MySQL or MariaDB server. Each test starts without
 * the demo database, may link a client from PATH into the temporary install folder, runs the
 * action with a home country and industryType 2, and then reads back the database and the written
 * properties files. Windows is posed once for the whole class, before any test loads SystemUtils.
 */
package com.peldatec.installer.custom.install4j;

import com.install4j.host.HostContext;
import com.install4j.host.Installer;
import org.apache.commons.lang3.SystemUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class InstallerCreateDemoDataTest {

    /**
     * JUnit supplies a new empty folder for each test, so eve.properties and the client link never
     * carry over between tests.
     */
    @TempDir
    Path installDir;

    @BeforeAll
    static void poseAsWindows() throws Exception {
        // SystemUtils reads os.name only once, when it loads. If some other code had already
        // loaded it under the real name, this assertion fails.
        Installer.poseAsWindows();
        assertTrue(SystemUtils.IS_OS_WINDOWS);
    }

    @BeforeEach
    void dropDemoDatabase() throws Exception {
        // The server is shared by all tests, so each one drops the database to avoid finding a
        // previous test's demo data.
        TestSupport.sql("DROP DATABASE IF EXISTS fishbowl_demo");
    }

    // the installation ships the MySQL client in "Fishbowl MySQL/bin"
    private void shipMySqlClient() throws Exception {
        // Searches PATH directories in order and tries mysql before mariadb in each one. The first
        // executable found wins, and orElseThrow fails the test when there is none.
        Path client = Stream.of(System.getenv("PATH").split(File.pathSeparator))
                .flatMap(dir -> Stream.of(Path.of(dir, "mysql"), Path.of(dir, "mariadb")))
                .filter(Files::isExecutable).findFirst().orElseThrow();
        Path bin = Files.createDirectories(installDir.resolve("Fishbowl MySQL/bin"));
        // The link is always named mysql, even when it points at a mariadb binary.
        Files.createSymbolicLink(bin.resolve("mysql"), client);
    }

    private boolean run(String homeCountry) throws Exception {
        // industryType goes in as an Integer. No compiler variables are given.
        return new InstallerCreateDemoData().install(new HostContext(installDir.toFile(),
                Map.of("homeCountry", homeCountry, "industryType", 2), Map.of()));
    }

    @Test
    void createsDemoDatabaseWithCanadasDataForOtherCountries() throws Exception {
        shipMySqlClient();
        // GB has no demo data of its own, so Canada's rows are loaded, but DatabaseCountry still
        // records GB.
        assertTrue(run("GB"));

        assertEquals(List.of("2"), TestSupport.sql("SELECT version FROM fishbowl_demo.dbversion"));
        assertEquals(List.of("Demo Company Canada/CA"), TestSupport.sql("SELECT name, country FROM fishbowl_demo.company"));
        assertEquals(List.of("R100", "R200"), TestSupport.sql("SELECT num FROM fishbowl_demo.part ORDER BY num"));
        Properties dbSettings = TestSupport.properties(installDir.resolve("Server/bin/dbsettings.properties"));
        assertEquals("fishbowl_demo", dbSettings.getProperty("0.dbName"));
        Properties eve = TestSupport.properties(installDir.resolve("Server/bin/eve.properties"));
        assertEquals("fishbowl_demo", eve.getProperty("DatabaseName"));
        assertEquals("localhost", eve.getProperty("DatabaseHost"));
        assertEquals("3306", eve.getProperty("DatabasePort"));
        assertEquals("eve", eve.getProperty("DatabaseUsername"));
        assertEquals("ZXZlLWxvY2Fs", eve.getProperty("DatabasePassword"));
        assertEquals("GB", eve.getProperty("DatabaseCountry"));
    }

    @Test
    void australiaKeepsItsOwnDemoData() throws Exception {
        shipMySqlClient();
        assertTrue(run("AU"));
        assertEquals(List.of("Demo Company Australia/AU"), TestSupport.sql("SELECT name, country FROM fishbowl_demo.company"));
    }

    @Test
    void unknownHomeCountryRecordsCanadasDemoData() throws Exception {
        shipMySqlClient();
        // XX falls back to Canada in both places. Unlike GB, even DatabaseCountry becomes CA.
        assertTrue(run("XX"));
        assertEquals("CA", TestSupport.properties(installDir.resolve("Server/bin/eve.properties")).getProperty("DatabaseCountry"));
    }

    @Test
    void createsNothingWhenDatabaseIsAlreadySet() throws Exception {
        shipMySqlClient();
        Path eveFile = Files.createDirectories(installDir.resolve("Server/bin")).resolve("eve.properties");
        // An existing DatabaseName counts as an already configured install: the action returns
        // true and creates no database.
        Files.writeString(eveFile, "DatabaseName=existing\n");
        assertTrue(run("GB"));
        assertEquals(List.of(), TestSupport.sql("SHOW DATABASES LIKE 'fishbowl_demo'"));
    }

    @Test
    void failsWithoutMySqlClient() throws Exception {
        // No client link exists, so the action returns false and leaves no eve.properties behind.
        assertFalse(run("GB"));
        assertFalse(Files.exists(installDir.resolve("Server/bin/eve.properties")));
    }
}
