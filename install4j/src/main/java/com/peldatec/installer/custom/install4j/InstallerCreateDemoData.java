package com.peldatec.installer.custom.install4j;

import com.peldatec.eve.database.DatabaseSettings;
import com.peldatec.eve.database.MySqlConnectionBuilder;
import com.peldatec.util.ServerProperties;
import com.peldatec.util.Util;
import com.peldatec.util.WinRegistry;
import com.fbi.dbversioning.creation.NewDatabaseController;
import com.fbi.sdk.constants.CountryConst;
import com.fbi.sdk.constants.installer.IndustryTypeConst;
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

/**
 * On Windows only, creates and fills the fishbowl_demo database with a local MySQL and makes it
 * active. It does nothing when MySQL already exists or a database is already configured.
 */
public class InstallerCreateDemoData implements InstallAction {

	private String serverBinPath;

	@Override
	public void init(Context context) {
		// Do nothing
	}

	/** Performs windows only tasks, creates a database with
	 * demo data, sets eve.properties database name
	 *
	 * @return false if the demo database could not be created, otherwise true
	 */
	@Override
	public boolean install(InstallerContext context) throws UserCanceledException {
		String rootPath = context.getInstallationDirectory().getAbsolutePath();
		// Ends with a separator, because file names are appended to it directly.
		serverBinPath = rootPath + File.separator + "Server" +  File.separator + "bin" + File.separator;
		// These steps are only done on Windows
		if (SystemUtils.IS_OS_WINDOWS) {
			if (context.getBooleanVariable("mysqlExists")) {
				ensureMySqlIsSet();
				return true; // MySQL is already installed, so nothing else needs to happen, the existing instance will be used.
			}
			// Use a local copy of MySQL
			String mysqlDirPath;
			try {
				// A failed registry read is treated the same as no value.
				mysqlDirPath = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\Fishbowl", "mysql-path");
			} catch (IllegalAccessException | InvocationTargetException ignore) {
				mysqlDirPath = "";
			}
			if (Util.isEmpty(mysqlDirPath)) { // fall back to the MySQL directory inside the installation
				mysqlDirPath = rootPath + File.separator + "Fishbowl MySQL";
			}
			String mysqlBinPath = mysqlDirPath + File.separator + "bin" + File.separator;

			String evePath = serverBinPath + "eve.properties";
			// Must come before any ServerProperties read below.
			ServerProperties.setServerPropertiesPath(evePath);
			// if user already has a database configured, don't create a demo database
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
			// Password in stored form. getCleanPassword decodes it for the connection.
			dbSettings.setPassword(DbConfig.MY_PW);

			// Create database
			try (Connection connection = MySqlConnectionBuilder.createHostConnection(dbSettings.getHost(), dbSettings.getPort(), dbSettings.getUsername(), dbSettings.getCleanPassword());
				 Statement statement = connection.createStatement()) {
				// Any existing fishbowl_demo is dropped first, so a rerun starts from an empty
				// database.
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
				// The schema goes in before the demo data, whose scripts need its tables.
				NewDatabaseController.setupMySqlDatabase(dbSettings, mysqlBinPath);
			} catch (FbiException e) {
				com.install4j.api.Util.showErrorMessage("Unable to create demo database.");
				com.install4j.api.Util.logError(e, "Unable to create demo database structure.");
				com.install4j.api.Util.logError(e, e.getMessage());
				return false;
			}

			// Add demo data
			NewDatabaseController.FeedbackException feedbackException = new NewDatabaseController.FeedbackException();
			// A missing or unknown home country gives null here and falls through to the CA data.
			CountryConst homeCountry = CountryConst.getConstantByCode((String) context.getVariable("homeCountry"));
			CountryConst countryConst;
			if (homeCountry == CountryConst.US || homeCountry == CountryConst.AU ||
				homeCountry == CountryConst.NZ ) {
				countryConst = homeCountry;
			} else {
				countryConst = CountryConst.CA; // Other countries use the canada demo data
			}
			// A missing or unknown industryType gives null. The import then fails and this action
			// returns false.
			IndustryTypeConst industryType = IndustryTypeConst.getConstant((Integer) context.getVariable("industryType"));

			// With wait set to true, feedbackException is final by the time it is checked.
			NewDatabaseController.importDemoData(dbSettings, mysqlBinPath, countryConst,
												 industryType, true, feedbackException);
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
			if (homeCountry == null) { // an unknown home country is recorded as the country of its demo data
				homeCountry = countryConst;
			}
			// Done last, so eve.properties names the demo database only once it is fully created
			// and listed.
			updateServerProperties(dbSettings, homeCountry);
		}
		return true;
	}

	/** Fills in the default MySQL connection settings when no database host is set. */
	private void ensureMySqlIsSet() {
		// Only an empty host brings in the defaults. All four values are then written together.
		if (!Util.isEmpty(ServerProperties.getProperty(PropertyConst.DB_HOST))) {
			return; // we have MySQL configuration already, so use it as is
		}
		ServerProperties.setProperty(PropertyConst.DB_HOST, PropertyConst.DB_HOST.getDefaultValue());
		ServerProperties.setProperty(PropertyConst.DB_PORT, PropertyConst.DB_PORT.getDefaultValue());
		ServerProperties.setProperty(PropertyConst.DB_USERNAME, PropertyConst.DB_USERNAME.getDefaultValue());
		ServerProperties.setProperty(PropertyConst.DB_PASSWORD, DbConfig.MY_PW);
		ServerProperties.saveProperties();
	}

	/** Ensure the database exists in dbsettings.properties. */
	private void saveDatabaseSettingsList(DatabaseSettings dbSettings) {
		String dbSettingsPath = serverBinPath + "dbsettings.properties";
		Set<DatabaseSettings> settingsList = DatabaseSettings.loadDatabaseSettingsList(dbSettingsPath);
		// Set.add keeps an entry already present with the same name, host and port, along with its
		// account.
		settingsList.add(dbSettings);
		DatabaseSettings.saveDatabaseSettingsList(dbSettingsPath, settingsList);
	}

	/** Ensure params are set in eve.properties. */
	private void updateServerProperties(DatabaseSettings dbSettings, CountryConst countryConst) {
		ServerProperties.setProperty(PropertyConst.DB_NAME, dbSettings.getDbName());
		ServerProperties.setProperty(PropertyConst.DB_HOST, dbSettings.getHost());
		ServerProperties.setProperty(PropertyConst.DB_PORT, String.valueOf(dbSettings.getPort()));
		ServerProperties.setProperty(PropertyConst.DB_USERNAME, dbSettings.getUsername());
		// Written in stored form, as DatabaseSettings keeps it.
		ServerProperties.setProperty(PropertyConst.DB_PASSWORD, dbSettings.getPassword());
		// countryConst must be non-null. install sets it to the demo country when the home country
		// is unknown.
		ServerProperties.setProperty(PropertyConst.DB_COUNTRY, countryConst.getCode());
		ServerProperties.saveProperties();
	}

	@Override
	public boolean isRollbackSupported() {
		// There is no rollback, so a created database stays in place.
		return false;
	}

	@Override
	public void rollback(InstallerContext installerContext) {
		// Do nothing, leave database in place

	}
}
