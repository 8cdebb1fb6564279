/*
 * Fills eve.properties during installation. It points ServerProperties at the server's bin
 * directory, stamps the installation time, and writes broadcast, timeout and thread settings back
 * explicitly. It then copies the register name, license key, country and local MySQL path from
 * installer variables. All changes are saved by one saveProperties call at the end.
 */
package com.peldatec.installer.custom.install4j;

import com.peldatec.util.ServerProperties;
import com.peldatec.util.Util;
import com.fbi.util.PropertyConst;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

public class InstallerSetupEveProperties implements InstallAction {

    @Override
    public void init(Context context) {
        // NOP
    }

    @Override
    public boolean install(InstallerContext context) throws UserCanceledException {
        // Set the path for saving the properties
        String installPath = context.getInstallationDirectory().getAbsolutePath();
        String evePropertiesPath = installPath + File.separator + "server"+ File.separator + "bin" + File.separator + "eve.properties";

        ServerProperties.setServerPropertiesPath(evePropertiesPath);

        // Eve installation date in ms
        ServerProperties.setProperty(PropertyConst.INSTALLATION_DATE, System.currentTimeMillis() + "");

        // Populate properties in case they are not in the Eve properties yet, e.g. as in a new install.
        // Set broadcast
        Boolean broadcast = ServerProperties.getPropertyBoolean(PropertyConst.BROADCAST);
        ServerProperties.setProperty(PropertyConst.BROADCAST, broadcast.toString());

        // Set timeout
        String timeout = ServerProperties.getProperty(PropertyConst.TIMEOUT);
        ServerProperties.setProperty(PropertyConst.TIMEOUT, timeout);

        int threads = ServerProperties.getPropertyInteger(PropertyConst.THREADS);
        // Thread counts below the default are raised to it: a stored 8 becomes 20, while 32 is
        // kept.
        if (threads < PropertyConst.THREADS.getDefaultIntValue()) {
            threads = PropertyConst.THREADS.getDefaultIntValue();
        }
        ServerProperties.setProperty(PropertyConst.THREADS, Integer.toString(threads));

        // Assign license key and register name.
        ServerProperties.setProperty(PropertyConst.REGISTER_NAME, context.getVariable("registerName"));
        ServerProperties.setProperty(PropertyConst.LICENSE_KEY, context.getVariable("licenseKey"));

        // Set country
        String country = context.getCompilerVariable("country");
        // A blank or US country stores nothing; any other code is written, and AU also sets the
        // upload properties location.
        if (!Util.isEmpty(country) && !"US".equalsIgnoreCase(country)) {
            ServerProperties.setProperty(PropertyConst.DB_COUNTRY, country);
            if ("AU".equalsIgnoreCase(country)) {
                ServerProperties.setProperty(PropertyConst.UPLOAD_PROPERTIES,"https://www.regional-partner.example/files/upload.properties");
            }
        }

        // Set default location of local MySQL installation
        Object mysqlPath = context.getVariable("localMySqlPath");
        // Only set when the installer provides a path; otherwise no call touches this key.
        if (mysqlPath != null) {
            ServerProperties.setProperty(PropertyConst.LOCAL_MYSQL_PATH, mysqlPath);
        }

        // Save properties
        ServerProperties.saveProperties();

        // Returns true once saved; this action has no failure result.
        return true;
    }

    @Override
    public boolean isRollbackSupported() {
        // Rollback is not supported, so rollback below does nothing and the written properties
        // stay.
        return false;
    }

    @Override
    public void rollback(InstallerContext installerContext) {
        // NOP
    }
}
