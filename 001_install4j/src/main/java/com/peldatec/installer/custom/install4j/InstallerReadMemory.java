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

public class InstallerReadMemory implements InstallAction {
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isRollbackSupported() {
        return false;
    }

    @Override
    public boolean install(InstallerContext context) throws UserCanceledException {
        getVMOptionInfo(context, LauncherType.CLIENT, 1024);

        // then get server mem, defaulting to the recommended memory
        Long recMemory = (Long) context.getVariable("recMemory");
        getVMOptionInfo(context, LauncherType.SERVER, recMemory);
        return true;
    }

    private void getVMOptionInfo(InstallerContext context, LauncherType type, long defaultMemory) {
        String binPath = context.getInstallationDirectory().getAbsolutePath() +
                File.separator + type.getName().toLowerCase(Locale.US) + File.separator + "bin" + File.separator;

        String vmOptionsFile = binPath + "Fishbowl " + type.getName() + ".vmoptions";
        int memory = readMemorySetting(vmOptionsFile, defaultMemory);
        context.setVariable(type.getVariableName(), memory);
    }

    // Read existing configuration to migrate
    private int readMemorySetting(String oldFile, long defaultMemory) {
        String memSetting = "1";

        try (BufferedReader reader = new BufferedReader(new FileReader(new File(oldFile)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("-Xmx")) {
                    memSetting = line.substring(4, line.length() - 1);
                    break;
                }
            }
        } catch (IOException e) {
            Util.logError(null, "Unable to read prior memory settings.");
            return new Long(defaultMemory).intValue(); // use default if there aren't existing options
        }

        int memory = 1;
        try {
            memory = Integer.parseInt(memSetting);
        } catch (NumberFormatException e) {
            Util.logError(null, "Unable to read prior memory settings.");
        }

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
