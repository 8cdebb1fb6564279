package com.peldatec.installer.custom.install4j;

import com.peldatec.eve.database.DatabaseSettings;
import com.fbi.dbversioning.DatabaseUpdateException;
import com.fbi.dbversioning.DatabaseUpdater;
import com.fbi.dbversioning.DatabaseUtil;
import com.fbi.util.PropertyConst;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class InstallerUpdateDatabase implements InstallAction{

  public boolean install(InstallerContext context) throws UserCanceledException{
     context.getProgressInterface().setStatusMessage("Performing Database Update");
     
     String rootPath = context.getInstallationDirectory().getAbsolutePath();
     String evePath = rootPath + File.separator + "Server" + File.separator + "bin" + File.separator + "eve.properties";
     File propFile = new File(evePath);
     // For a new install, no eve.properties will exist yet or no database is set.
     if (propFile.exists()){
        Properties props = new Properties();
        try {
           props.load(new FileInputStream(evePath));
        }catch(IOException e){
           Util.showErrorMessage(e.getMessage());
           return false;
        }
        
        String databaseName = props.getProperty(PropertyConst.DB_NAME.getName(), "");
        String databaseHost = props.getProperty(PropertyConst.DB_HOST.getName(), "");
        
        // Check database name and host to ensure not a new install.
        if(!databaseName.isEmpty()
           && !databaseHost.isEmpty()) {
  
           DatabaseSettings dbSettings = new DatabaseSettings();
           dbSettings.setDbName(props.getProperty(PropertyConst.DB_NAME.getName()));
           dbSettings.setHost(props.getProperty(PropertyConst.DB_HOST.getName()));
           dbSettings.setPort(Integer.valueOf(props.getProperty(PropertyConst.DB_PORT.getName())));
           dbSettings.setUsername(props.getProperty(PropertyConst.DB_USERNAME.getName()));
           dbSettings.setPassword(props.getProperty(PropertyConst.DB_PASSWORD.getName()));

           // Create a thread to read the update message and update the installer's status.
           Thread messageThread = createMessageThread(context);
           try {
              messageThread.start();

              try {
                 DatabaseUpdater.installerUpdate(dbSettings, String.valueOf(context.getCompilerVariable("country")));
              } catch (DatabaseUpdateException e) {
                 messageThread.interrupt();
                 Util.log(e);
                 Util.showErrorMessage(e.getMessage());
                 rollbackDatabase(context);
                 return false;
              }
           } finally {
              messageThread.interrupt();
           }
        }
     }

     return true;
  }
  
   /** If the back up database file is present, copy it over the existing database */
  private void rollbackDatabase(InstallerContext context){
     context.getProgressInterface().setStatusMessage("Rolling back database update");

  //  Restore the database from the backup if we have one.
     String backupDatabasePath = System.getProperty("updateBackupFile");
     if (backupDatabasePath == null || backupDatabasePath.isEmpty()) {
       return;
     }
     String originalDatabasePath = System.getProperty("databaseFile");
     File backupFile = new File(backupDatabasePath);
     if (backupFile.exists() && backupFile.length() > 0) {
        try{
          DatabaseUtil.copyFiles(backupDatabasePath, originalDatabasePath);
        }catch(IOException e){
           Util.log(e);
           Util.showErrorMessage("Unable to roll back database update. Please use the backup in the database/data/old directory.");
        }
     }
  }
  
  private Thread createMessageThread(final InstallerContext context) {
    return new Thread(new Runnable() {
      public void run() {
        try {
          while (true) {
            TimeUnit.SECONDS.sleep(1);
            String statusMessage = "Performing Database Update";
            String propertyProgressMessage = System.getProperty("progressMessage");
            if (propertyProgressMessage != null && !propertyProgressMessage.isEmpty()) {
              statusMessage += " - " + propertyProgressMessage;
            }
            context.getProgressInterface().setStatusMessage(statusMessage);
          }
        } catch (InterruptedException e) {
          // interrupted, stop updating the status
        }
      }
    });
  }

  public void rollback(InstallerContext context){
     // Restore the database from the backup
     rollbackDatabase(context);
  }

  public boolean isRollbackSupported(){
    return false;
  }

  public void init(Context context){
    // Nothing to do
  }
}
