package com.peldatec.installer.custom.install4j;

import com.peldatec.util.ServerProperties;
import com.peldatec.util.Util;
import com.fbi.util.PropertyConst;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

public class InstallerSetupEveProperties implements InstallAction
{

  public void init(Context context) {
  }

  public boolean install(InstallerContext context) throws UserCanceledException
  {
    // Store the time that this version was installed.
    String installPath = context.getInstallationDirectory().getAbsolutePath();
    String evePropertiesPath = installPath + File.separator + "server" + File.separator + "bin" + File.separator + "eve.properties";
    ServerProperties.setServerPropertiesPath(evePropertiesPath);
    ServerProperties.setProperty(PropertyConst.INSTALLATION_DATE, "" + System.currentTimeMillis());
    // Populate properties in case they are not in the Eve properties yet, e.g. as in a new install.
    Boolean broadcast = ServerProperties.getPropertyBoolean(PropertyConst.BROADCAST);
    ServerProperties.setProperty(PropertyConst.BROADCAST, broadcast.toString());
    String timeout = ServerProperties.getProperty(PropertyConst.TIMEOUT);
    ServerProperties.setProperty(PropertyConst.TIMEOUT, timeout);
    
    // Assign license key and register name.
    ServerProperties.setProperty(PropertyConst.REGISTER_NAME, context.getVariable("registerName"));
    ServerProperties.setProperty(PropertyConst.LICENSE_KEY, context.getVariable("licenseKey"));
    
    String country = context.getCompilerVariable("country");
    if (!Util.isEmpty(country) && !"US".equalsIgnoreCase(country)){
      ServerProperties.setProperty(PropertyConst.DB_COUNTRY, country);
      if ("AU".equalsIgnoreCase(country)){
        ServerProperties.setProperty(PropertyConst.UPLOAD_PROPERTIES,
                                     "https://downloads.vendor.example/files/upload.properties");
      }
    }
    
    // Set default location of local MySQL installation
    Object mysqlPath = context.getVariable("localMySqlPath");
    if (mysqlPath != null){
      ServerProperties.setProperty(PropertyConst.LOCAL_MYSQL_PATH, mysqlPath);
    }
    
    ServerProperties.saveProperties();
    
    return true;
  }
  
  public boolean isRollbackSupported()
  {
    return false;
  }

  public void rollback(InstallerContext installerContext)
  {

  }
}
