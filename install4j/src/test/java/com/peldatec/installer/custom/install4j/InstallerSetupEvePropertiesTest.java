/*
 * Runs InstallerSetupEveProperties and reads back the server/bin/eve.properties it writes from
 * installer variables and the country compiler variable. One test covers a fresh folder; the other
 * covers merging into a file that already exists.
 */
package com.peldatec.installer.custom.install4j;

import com.install4j.host.HostContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class InstallerSetupEvePropertiesTest {

    @TempDir
    Path installDir;

    private Properties run(Map<String, Object> variables, String country) throws Exception {
        assertTrue(new InstallerSetupEveProperties().install(new HostContext(installDir.toFile(), variables, Map.of("country", country))));
        return TestSupport.properties(installDir.resolve("server/bin/eve.properties"));
    }

    @Test
    void writesEvePropertiesOfNewInstall() throws Exception {
        // InstallationDate is a millisecond timestamp, so it must not be earlier than this reading
        // taken before the run.
        long before = System.currentTimeMillis();
        // AU is outside the US, so DatabaseCountry is written. LocalMySqlPath comes from the
        // localMySqlPath variable.
        Properties eve = run(Map.of("registerName", "Acme", "licenseKey", "KEY-1", "localMySqlPath", "/opt/mysql"), "AU");

        assertTrue(Long.parseLong(eve.getProperty("InstallationDate")) >= before);
        assertEquals("true", eve.getProperty("Broadcast"));
        assertEquals("30", eve.getProperty("Timeout"));
        assertEquals("20", eve.getProperty("Threads"));
        assertEquals("Acme", eve.getProperty("RegisterName"));
        assertEquals("KEY-1", eve.getProperty("LicenseKey"));
        assertEquals("AU", eve.getProperty("DatabaseCountry"));
        assertNotNull(eve.getProperty("UploadProperties"));
        assertEquals("/opt/mysql", eve.getProperty("LocalMySqlPath"));
    }

    @Test
    void keepsOtherKeysRaisesThreadsAndWritesCountryOnlyOutsideUs() throws Exception {
        Path eveFile = installDir.resolve("server/bin/eve.properties");
        Files.createDirectories(eveFile.getParent());
        Files.writeString(eveFile, "Threads=5\nCustom=kept\n");
        // With US and no variables, neither DatabaseCountry nor LocalMySqlPath appears.
        Properties eve = run(Map.of(), "US");
        // Threads acts as a floor of 20: the stored 5 is raised, while unrelated keys such as
        // Custom survive the merge.
        assertEquals("20", eve.getProperty("Threads"));
        assertEquals("kept", eve.getProperty("Custom"));
        assertNull(eve.getProperty("DatabaseCountry"));
        assertNull(eve.getProperty("LocalMySqlPath"));

        // Overwriting the file drops Custom and sets Threads above the floor, and 50 is kept as it
        // is.
        Files.writeString(eveFile, "Threads=50\n");
        eve = run(Map.of(), "CA");
        assertEquals("50", eve.getProperty("Threads"));
        assertEquals("CA", eve.getProperty("DatabaseCountry"));
        // UploadProperties is absent here, where the file already existed, unlike the fresh folder
        // of the first test.
        assertNull(eve.getProperty("UploadProperties"));
    }
}
