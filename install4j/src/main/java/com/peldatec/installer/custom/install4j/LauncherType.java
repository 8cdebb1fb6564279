/*
 * Defines two launcher kinds, each pairing a display name with a variable name, both set once per
 * constant and read through getters.
 */
package com.peldatec.installer.custom.install4j;

public enum LauncherType {

    SERVER("Server", "memoryServer"),
    CLIENT("Client", "memoryClient");

    private String name;
    private String variableName;

    /**
     * Stores both strings exactly as given, without checks or transformation.
     */
    LauncherType(String name, String variableName) {
        this.name = name;
        this.variableName = variableName;
    }

    public String getName() {
        return name;
    }

    public String getVariableName() {
        return variableName;
    }
}
