// Stand-in for install4j's ProgressInterface: the status line of the installer.
package com.install4j.api.context;

public interface ProgressInterface {

    void setStatusMessage(String message);
}
