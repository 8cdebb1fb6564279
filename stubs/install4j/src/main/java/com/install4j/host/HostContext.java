// Stand-in for the install4j installer's context: holds the installation directory and the variables,
// and prints the status messages and each variable an action sets.
package com.install4j.host;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HostContext implements InstallerContext {

    private final File installationDirectory;
    private final Map<String, Object> variables;
    private final Map<String, String> compilerVariables;

    public HostContext(File installationDirectory, Map<String, Object> variables, Map<String, String> compilerVariables) {
        this.installationDirectory = installationDirectory;
        this.variables = new HashMap<>(variables);
        this.compilerVariables = new HashMap<>(compilerVariables);
    }

    @Override
    public File getInstallationDirectory() {
        return installationDirectory;
    }

    @Override
    public Object getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public boolean getBooleanVariable(String name) {
        return Boolean.TRUE.equals(variables.get(name));
    }

    @Override
    public void setVariable(String name, Object value) {
        System.out.println("variable: " + name + " = " + value);
        variables.put(name, value);
    }

    @Override
    public String getCompilerVariable(String name) {
        return compilerVariables.get(name);
    }

    @Override
    public ProgressInterface getProgressInterface() {
        return message -> System.out.println("status: " + message);
    }
}
