package com.peldatec.installer.custom.install4j;

import com.peldatec.eve.database.DatabaseSettings;
import com.peldatec.eve.database.MySqlConnectionBuilder;
import com.peldatec.util.ServerProperties;
import com.fbi.dbversioning.creation.NewDatabaseController;
import com.fbi.sdk.constants.CountryConst;
import com.fbi.sdk.constants.installer.IndustryTypeConst;
import com.fbi.util.DbConfig;
import com.fbi.util.FbiException;
import com.fbi.util.PropertyConst;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class InstallerCreateDemoData implements InstallAction{

   private static final String DEMO_DATABASE = "fishbowl_demo";
   private String serverBinPath;

   public void init(Context context){
      // Do nothing
   }



   /** Performs windows only tasks, creates a database with
    * demo data, sets eve.properties database name
    *
    * @return false if the demo database could not be created, otherwise true
    */
   public boolean install(InstallerContext context) throws UserCanceledException{
      String rootPath = context.getInstallationDirectory().getAbsolutePath();
      serverBinPath = rootPath + File.separator + "Server" + File.separator + "bin" + File.separator;

      // These steps are only done on Windows
      if (!Util.isWindows()){
         return true;
      }

      if (context.getBooleanVariable("mysqlExists")) {
         ensureMySqlIsSet();
         return true;
      }

      String evePath = serverBinPath + "eve.properties";
      ServerProperties.setServerPropertiesPath(evePath);

      if (!com.peldatec.util.Util.isEmpty(ServerProperties.getProperty(PropertyConst.DB_NAME))){
         return true;// db name is not null, already exists
      }

      context.getProgressInterface().setStatusMessage("Creating demo database");

      DatabaseSettings dbSettings = new DatabaseSettings();
      dbSettings.setDbName(DEMO_DATABASE);
      dbSettings.setHost(PropertyConst.DB_HOST.getDefaultValue());
      dbSettings.setPort(Integer.valueOf(PropertyConst.DB_PORT.getDefaultValue()));
      dbSettings.setUsername(PropertyConst.DB_USERNAME.getDefaultValue());
      dbSettings.setPassword(DbConfig.getDefaultPassword());

      // Step 1, "Create database " + DEMO_DATABASE
      try (Connection connection = MySqlConnectionBuilder.createHostConnection(
                                                  dbSettings.getHost(),
                                                  dbSettings.getPort(),
                                                  dbSettings.getUsername(),
                                                  dbSettings.getCleanPassword());
           Statement statement = connection.createStatement()) {
         statement.executeUpdate("DROP DATABASE IF EXISTS " + dbSettings.getDbName());
         statement.executeUpdate("CREATE DATABASE " + dbSettings.getDbName());
      } catch (SQLException e){
         Util.showErrorMessage("Unable to create demo database.");
         Util.logError(e, "Unable to create database.");
         Util.logError(e, e.getMessage());
         return false;
      }

      // Step 2, "Creating demo database structure"
      try {
         NewDatabaseController.setupMySqlDatabase(dbSettings);
      } catch (FbiException e) {
         Util.showErrorMessage("Unable to create demo database.");
         Util.logError(e, "Unable to create demo database structure.");
         Util.logError(e, e.getMessage());
         return false;
      }

      // Step 3, import default data
      NewDatabaseController.FeedbackException feedbackException = new NewDatabaseController.FeedbackException();
      CountryConst countryConst = CountryConst.getConstantByCode((String) context.getVariable("homeCountry"));
      CountryConst homeCountry = countryConst;
      if (countryConst != CountryConst.US && countryConst != CountryConst.AU && countryConst != CountryConst.NZ){
         countryConst = CountryConst.CA; // Other countries use the canada demo data
      }

      IndustryTypeConst industryType = IndustryTypeConst.getConstant((Integer) context.getVariable("industryType"));

      NewDatabaseController.importDemoData(dbSettings, countryConst, industryType, true, feedbackException);

      if (feedbackException.getException() != null){
         Exception e = feedbackException.getException();

         Util.showErrorMessage("Unable to create demo database.");
         Util.logError(e, "Unable to insert demo data.");
         Util.logError(e, e.getMessage());
         return false;
      }

      // Step 4, update dbsettings and eve.properties
      saveDatabaseSettingsList(dbSettings);
      updateServerProperties(dbSettings, homeCountry);

      return true;
   }



   /** Fills in the default MySQL connection settings when no database host is set. */
   private void ensureMySqlIsSet(){
      if (!com.peldatec.util.Util.isEmpty(ServerProperties.getProperty(PropertyConst.DB_HOST))){
         return;
      }

      ServerProperties.setProperty(PropertyConst.DB_HOST, PropertyConst.DB_HOST.getDefaultValue());
      ServerProperties.setProperty(PropertyConst.DB_PORT, PropertyConst.DB_PORT.getDefaultValue());
      ServerProperties.setProperty(PropertyConst.DB_USERNAME, PropertyConst.DB_USERNAME.getDefaultValue());
      ServerProperties.setProperty(PropertyConst.DB_PASSWORD, DbConfig.getDefaultPassword());
      ServerProperties.saveProperties();
   }



   /** Ensure the database exists in dbsettings.properties. */
   private void saveDatabaseSettingsList(DatabaseSettings dbSettings){
      String dbSettingsPath = serverBinPath + "dbsettings.properties";
      Set<DatabaseSettings> settingsList = DatabaseSettings.loadDatabaseSettingsList(dbSettingsPath);
      settingsList.add(dbSettings);
      DatabaseSettings.saveDatabaseSettingsList(dbSettingsPath, settingsList);
   }



   /** Ensure params are set in eve.properties. */
   private void updateServerProperties(DatabaseSettings dbSettings, CountryConst countryConst){
      ServerProperties.setProperty(PropertyConst.DB_NAME, dbSettings.getDbName());
      ServerProperties.setProperty(PropertyConst.DB_HOST, dbSettings.getHost());
      ServerProperties.setProperty(PropertyConst.DB_PORT, String.valueOf(dbSettings.getPort()));
      ServerProperties.setProperty(PropertyConst.DB_USERNAME, dbSettings.getUsername());
      ServerProperties.setProperty(PropertyConst.DB_PASSWORD, dbSettings.getPassword());
      ServerProperties.setProperty(PropertyConst.DB_COUNTRY, countryConst.getCode());
      ServerProperties.saveProperties();
   }



   public void rollback(InstallerContext context){
      // Do nothing, leave database in place
   }



   public boolean isRollbackSupported(){
      return false;
   }

}
