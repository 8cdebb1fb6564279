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
    @Override
    public void init( Context context )
    {
    }
    
    @Override
    public boolean install( InstallerContext context ) throws UserCanceledException
    {
        // Set the path for saving the properties
        String installPath = context.getInstallationDirectory().getAbsolutePath();
        String evePropertiesPath = installPath + File.separator + "server" + File.separator + "bin" + File.separator + "eve.properties";
        ServerProperties.setServerPropertiesPath( evePropertiesPath );
        
        // Eve installation date in ms
        ServerProperties.setProperty( PropertyConst.INSTALLATION_DATE, System.currentTimeMillis() + "" );

        // Set broadcast
        Boolean broadcast = ServerProperties.getPropertyBoolean( PropertyConst.BROADCAST );
        ServerProperties.setProperty( PropertyConst.BROADCAST, broadcast.toString() );

        // Set timeout
        String timeout = ServerProperties.getProperty( PropertyConst.TIMEOUT );
        ServerProperties.setProperty( PropertyConst.TIMEOUT, timeout );

        // Set register name and license key
        ServerProperties.setProperty( PropertyConst.REGISTER_NAME, context.getVariable( "registerName" ) );
        ServerProperties.setProperty( PropertyConst.LICENSE_KEY, context.getVariable( "licenseKey" ) );
        
        // Set country
        String country = context.getCompilerVariable( "country" );
        if( !Util.isEmpty( country ) && !"US".equalsIgnoreCase( country ) )
        {
            ServerProperties.setProperty( PropertyConst.DB_COUNTRY, country );
            if( "AU".equalsIgnoreCase( country ) )
                ServerProperties.setProperty( PropertyConst.UPLOAD_PROPERTIES, "https://www.vendor-au.example/files/upload.properties" );
        }
        
        // Set the local MySQL path
        ServerProperties.setProperty( PropertyConst.LOCAL_MYSQL_PATH, context.getVariable( "localMySqlPath" ) );

        // Save properties
        ServerProperties.saveProperties();
        
        return true;
    }
    
    @Override
    public boolean isRollbackSupported()
    {
        return false;
    }
    
    @Override
    public void rollback( InstallerContext installerContext )
    {
    }
}
