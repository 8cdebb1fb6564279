package com.peldatec.installer.custom.install4j;

import com.peldatec.eve.database.DatabaseSettings;
import com.peldatec.eve.database.MySqlConnectionBuilder;
import com.peldatec.util.ServerProperties;
import com.peldatec.util.Util;
import com.peldatec.util.WinRegistry;
import com.fbi.dbversioning.creation.NewDatabaseController;
import com.fbi.util.DbConfig;
import com.fbi.util.FbiException;
import com.fbi.util.PropertyConst;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;

public class InstallerCreateDemoData implements InstallAction {
    private String serverBinPath; // <installDir>/Server/bin/

    @Override
    public void init(Context context) {
        // NOP
    }

    @Override
    public boolean install(InstallerContext context) throws UserCanceledException {
        String rootPath = context.getInstallationDirectory().getAbsolutePath();
        serverBinPath = rootPath + File.separator + "Server" + File.separator + "bin" + File.separator;
        if (!SystemUtils.IS_OS_WINDOWS) { // we write with the assumption we're running Windows!
            return true;
        }

        if (context.getBooleanVariable("mysqlExists")) {
            ensureMySqlIsSet();
            return true; // MySQL is already installed, so nothing else needs to happen, the existing instance will be used.
        }

        // Use a local copy of MySQL
        String imageDir = rootPath + File.separator + "images" + File.separator;

        String mysqlDirPath;
        try {
            mysqlDirPath = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\Fishbowl", "mysql-path");
        } catch (IllegalAccessException | InvocationTargetException ignore) {
            mysqlDirPath = "";
        }

        if (Util.isEmpty(mysqlDirPath)) { // fall back to the MySQL directory inside the installation
            mysqlDirPath = rootPath + File.separator + "Fishbowl MySQL";
        }

        String mysqlBinPath = mysqlDirPath + File.separator + "bin" + File.separator;

        // If the database settings are already set, assume everything else has gone along with it
        String evePath = serverBinPath + "eve.properties";
        ServerProperties.setServerPropertiesPath(evePath);
        if (!Util.isEmpty(ServerProperties.getProperty(PropertyConst.DB_NAME))) {
            return true;
        }

        context.getProgressInterface().setStatusMessage("Creating demo database");

        // Set up database settings
        DatabaseSettings dbSettings = new DatabaseSettings();
        dbSettings.setDbName("fishbowl_demo");
        dbSettings.setHost(PropertyConst.DB_HOST.getDefaultValue());
        dbSettings.setPort(Integer.valueOf(PropertyConst.DB_PORT.getDefaultValue()));
        dbSettings.setUsername(PropertyConst.DB_USERNAME.getDefaultValue());
        dbSettings.setPassword(DbConfig.MY_PW);

        // Create database
        try (Connection connection = MySqlConnectionBuilder.createHostConnection(dbSettings.getHost(), dbSettings.getPort(), dbSettings.getUsername(), dbSettings.getCleanPassword());
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP DATABASE IF EXISTS " + dbSettings.getDbName());
            statement.executeUpdate("CREATE DATABASE " + dbSettings.getDbName());
        } catch (SQLException e) {
            com.install4j.api.Util.showErrorMessage("Unable to create demo database.");
            com.install4j.api.Util.logError(e, "Unable to create database.");
            com.install4j.api.Util.logError(e, e.getMessage());
            return false;
        }

        // Set up database structure
        try {
            NewDatabaseController.setupMySqlDatabase(dbSettings, mysqlBinPath);
        } catch (FbiException e) {
            com.install4j.api.Util.showErrorMessage("Unable to create demo database.");
            com.install4j.api.Util.logError(e, "Unable to create demo database structure.");
            com.install4j.api.Util.logError(e, e.getMessage());
            return false;
        }

        // Add demo data
        NewDatabaseController.FeedbackException feedbackException = new NewDatabaseController.FeedbackException();
        NewDatabaseController.importDemoData(dbSettings, mysqlBinPath, context.getCompilerVariable("country"), true, feedbackException);
        if (feedbackException.getException() != null) {
            Exception e = feedbackException.getException();
            com.install4j.api.Util.showErrorMessage("Unable to create demo database.");
            com.install4j.api.Util.logError(e, "Unable to insert demo data.");
            com.install4j.api.Util.logError(e, e.getMessage());
            return false;
        }

        // Mark database in dbsettings.properties
        saveDatabaseSettingsList(dbSettings);

        // Make this the active database in eve.properties
        updateServerProperties(dbSettings);

        return true;
    }

    private void ensureMySqlIsSet() {
        if (!Util.isEmpty(ServerProperties.getProperty(PropertyConst.DB_HOST))) {
            return; // we have MySQL configuration already, so use it as is
        }
        ServerProperties.setProperty(PropertyConst.DB_HOST, PropertyConst.DB_HOST.getDefaultValue());
        ServerProperties.setProperty(PropertyConst.DB_PORT, PropertyConst.DB_PORT.getDefaultValue());
        ServerProperties.setProperty(PropertyConst.DB_USERNAME, PropertyConst.DB_USERNAME.getDefaultValue());
        ServerProperties.setProperty(PropertyConst.DB_PASSWORD, DbConfig.MY_PW);
        ServerProperties.saveProperties();
    }

    private void saveDatabaseSettingsList(DatabaseSettings dbSettings) {
        String dbSettingsPath = serverBinPath + "dbsettings.properties";
        Set<DatabaseSettings> settingsList = DatabaseSettings.loadDatabaseSettingsList(dbSettingsPath);
        settingsList.add(dbSettings);
        DatabaseSettings.saveDatabaseSettingsList(dbSettingsPath, settingsList);
    }

    private void updateServerProperties(DatabaseSettings dbSettings) {
        ServerProperties.setProperty(PropertyConst.DB_NAME, dbSettings.getDbName());
        ServerProperties.setProperty(PropertyConst.DB_HOST, dbSettings.getHost());
        ServerProperties.setProperty(PropertyConst.DB_PORT, String.valueOf(dbSettings.getPort()));
        ServerProperties.setProperty(PropertyConst.DB_USERNAME, dbSettings.getUsername());
        ServerProperties.setProperty(PropertyConst.DB_PASSWORD, dbSettings.getPassword());
        ServerProperties.saveProperties();
    }

    @Override
    public boolean isRollbackSupported() {
        return false;
    }

    @Override
    public void rollback(InstallerContext installerContext) {
        return;
    }
}
