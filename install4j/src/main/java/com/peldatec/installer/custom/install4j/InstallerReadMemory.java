package com.peldatec.installer.custom.install4j;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads the -Xmx setting of the client and server launchers into installer variables, in
 * megabytes.
 */
public class InstallerReadMemory implements InstallAction {
    @Override
    public void init(Context context) {
        // Nothing to do
    }

    @Override
    public boolean isRollbackSupported() {
        return false;
    }

    // Copies old runtime memory settings from vm options file.  Used to set defaults for new install.
    @Override
    public boolean install(InstallerContext context) throws UserCanceledException {
        // Fishbowl Client
        getVMOptionInfo(context, LauncherType.CLIENT, 2048);

        // then get server mem, defaulting to the recommended memory
        Long recMemory = (Long) context.getVariable("recMemory");
        // recMemory must be set, since unboxing a null Long throws NullPointerException.
        getVMOptionInfo(context, LauncherType.SERVER, recMemory);
        return true;
    }

    /** Extract VM options info and save it on context. */
    private void getVMOptionInfo(InstallerContext context, LauncherType type, long defaultMemory) {
        // Path to VM option properties
        String binPath = context.getInstallationDirectory().getAbsolutePath() +
                File.separator + type.getName().toLowerCase(Locale.US) + File.separator + "bin" + File.separator;

        // Read memory from prior install
        String vmOptionsFile = binPath + "Fishbowl " + type.getName() + ".vmoptions";
        int memory = readMemorySetting(vmOptionsFile, defaultMemory);
        context.setVariable(type.getVariableName(), memory);
    }

    // Read existing configuration to migrate
    /** Attempts to read old memory setting for given program.
     * Limitations of parsing method leave open the potential for error.
     * @param oldFile
     * @param defaultMemory
     * @return the memory setting, or defaultMemory if the file can't be read
     */
    private int readMemorySetting(String oldFile, long defaultMemory) {
        // Used when the file has no -Xmx line. After scaling it becomes 2048.
        String memSetting = "2"; // default 2g

        try (BufferedReader reader = new BufferedReader(new FileReader(new File(oldFile)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("-Xmx")) {
                    // Drops the prefix and the last character, the unit. -Xmx4g gives 4 and
                    // -Xmx2048m gives 2048.
                    memSetting = line.substring(4, line.length() - 1);
                    break;
                }
            }
        } catch (IOException e) {
            // An unreadable or missing file returns defaultMemory as is, without the scaling
            // below. defaultMemory must therefore already be in megabytes.
            Util.logError(null, "Unable to read prior memory settings.");
            // use default if there aren't existing options
            return (int) defaultMemory;
        }

        // Parse the memory setting
        int memory = 2;
        try {
            // An unparseable value keeps 2, which scales to 2048.
            memory = Integer.parseInt(memSetting);
        } catch (NumberFormatException e) {
            Util.logError(null, "Unable to read prior memory settings.");
        }

        // Values under 100 are taken as gigabytes, so 4 becomes 4096.
        if (memory < 100) { // probably set in gig
            memory *= 1024;
        }

        return memory;
    }

    @Override
    public void rollback(InstallerContext context) {
        // NOP
    }
}
