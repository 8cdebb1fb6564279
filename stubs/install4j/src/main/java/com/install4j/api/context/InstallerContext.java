// Stand-in for install4j's InstallerContext: the members the custom actions call.
package com.install4j.api.context;

import java.io.File;

public interface InstallerContext extends Context {

    File getInstallationDirectory();

    Object getVariable(String name);

    boolean getBooleanVariable(String name);

    void setVariable(String name, Object value);

    String getCompilerVariable(String name);

    ProgressInterface getProgressInterface();
}
