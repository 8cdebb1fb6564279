/*
 * Runs InstallerReadMemory on the Client and Server vmoptions files, checking the megabyte values
 * it sets for memoryClient and memoryServer. recMemory is given as a Long of 1536.
 */
package com.peldatec.installer.custom.install4j;

import com.install4j.host.HostContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class InstallerReadMemoryTest {

    @TempDir
    Path installDir;

    private HostContext run() throws Exception {
        HostContext context = new HostContext(installDir.toFile(), Map.of("recMemory", 1536L), Map.of());
        assertTrue(new InstallerReadMemory().install(context));
        return context;
    }

    private void writeOptions(String launcher, String options) throws Exception {
        // For example, "Client" resolves to client/bin/Fishbowl Client.vmoptions.
        Path file = installDir.resolve(launcher.toLowerCase() + "/bin/Fishbowl " + launcher + ".vmoptions");
        Files.createDirectories(file.getParent());
        Files.writeString(file, options);
    }

    @Test
    void carriesPriorMemorySettingsInGigabytesAndMegabytes() throws Exception {
        writeOptions("Client", "-Xms512m\n-Xmx4g\n");
        writeOptions("Server", "-Xmx3000m\n");
        HostContext context = run();
        // -Xmx4g becomes 4 × 1024 = 4096, while the -Xms line is ignored. -Xmx3000m is kept as
        // 3000.
        assertEquals(4096, context.getVariable("memoryClient"));
        assertEquals(3000, context.getVariable("memoryServer"));
    }

    @Test
    void defaultsWithoutOptionsFileOrXmxLine() throws Exception {
        HostContext context = run();
        // With no files, the client gets 2048 and the server takes recMemory, 1536.
        assertEquals(2048, context.getVariable("memoryClient"));
        assertEquals(1536, context.getVariable("memoryServer"));

        writeOptions("Server", "-Xms512m\n");
        // A server file that exists but has no -Xmx line gives 2048, not recMemory.
        assertEquals(2048, run().getVariable("memoryServer"));
    }
}
