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

/**
 * Installer action to run database update using a separate thread to show intermittent progress data while running.
 */
public class InstallerUpdateDatabase implements InstallAction
{

    /**
     * Returns true without changes when there is no eve.properties, or no database name or host. A
     * new install therefore passes straight through.
     */
    @Override
    public boolean install( final InstallerContext context ) throws UserCanceledException
    {
        context.getProgressInterface().setStatusMessage( "Performing Database Update" );

        String rootPath = context.getInstallationDirectory().getAbsolutePath();
        String evePath = rootPath + File.separator + "server" + File.separator + "bin" + File.separator + "eve.properties";

        File propFile = new File( evePath );

        // No properties file - nothing to update
        // For a new install, no eve.properties will exist yet or no database is set.
        if( !propFile.exists( ) )
            return true;

        Properties props = new Properties( );
        try
        {
            props.load( new FileInputStream( evePath ) );
        }
        catch( IOException e )
        {
            Util.showErrorMessage( e.getMessage( ) );
            return false;
        }

        // Check to see if DB settings are already set
        String databaseName = props.getProperty( PropertyConst.DB_NAME.getName( ), "" );
        String databaseHost = props.getProperty( PropertyConst.DB_HOST.getName( ), "" );

        // Database properties are not set, no DB currently created
        if( databaseName.isEmpty( ) || databaseHost.isEmpty( ) )
            return true;

        // Database properties are set, install an existing database.
        DatabaseSettings dbSettings = new DatabaseSettings( );
        dbSettings.setDbName( props.getProperty( PropertyConst.DB_NAME.getName( ) ) );
        dbSettings.setHost( props.getProperty( PropertyConst.DB_HOST.getName( ) ) );
        // A port must be set whenever name and host are, since Integer.valueOf throws on a missing
        // one.
        dbSettings.setPort( Integer.valueOf( props.getProperty( PropertyConst.DB_PORT.getName( ) ) ) );
        dbSettings.setUsername( props.getProperty( PropertyConst.DB_USERNAME.getName( ) ) );
        // Kept in stored form. The updater decodes it to connect.
        dbSettings.setPassword( props.getProperty( PropertyConst.DB_PASSWORD.getName( ) ) );


        // Create a thread to read the update message and update the installer's status.
        Thread messageThread = createMessageThread( context );
        try
        {
            // Started before the update, so progress shows while the scripts run.
            messageThread.start( );

            try
            {
                // The country replaces ${country} in the update scripts.
                DatabaseUpdater.installerUpdate( dbSettings, String.valueOf( context.getCompilerVariable( "country" ) ) );
            }
            catch( DatabaseUpdateException e )
            {
                // Stopped before the rollback, so its one-second refresh cannot overwrite the
                // rollback status.
                messageThread.interrupt( );

                Util.log( e );
                Util.showErrorMessage( e.getMessage( ) );
                rollbackDatabase( context );

                return false;
            }

            return true;
        }
        finally
        {
            // Ends the message thread on every exit, including unchecked exceptions.
            messageThread.interrupt( );
        }
    }

    //Copies the database file from the backup to the original file location.
    //If the copy should fail a warning is displayed to the user.
    //Do nothing if no backup file has been created.
    private void rollbackDatabase( InstallerContext context )
    {
        context.getProgressInterface().setStatusMessage( "Rolling back database update" );

        // Restore the database from the backup if we have one.
        String backupDatabasePath = System.getProperty( "updateBackupFile" );
        //No backup created. Database has not been modified.
        if( ( backupDatabasePath == null ) || ( backupDatabasePath.isEmpty( ) ) )
            return;

        // Without the databaseFile property, no copy can succeed, and the failure is only logged
        // and shown.
        String originalDatabasePath = System.getProperty( "databaseFile" );
        File backupFile = new File( backupDatabasePath );

        // A missing or empty backup is never copied, so it cannot overwrite the original.
        if( backupFile.exists( ) && ( backupFile.length( ) > 0L ) )
        {
            try
            {
                DatabaseUtil.copyFiles( backupDatabasePath, originalDatabasePath );
            }
            catch( IOException e )
            {
                Util.log( e );
                Util.showErrorMessage( "Unable to roll back database update. Please use the backup in the database/data/old directory." );
            }
        }
    }

    //Creates the thread to display a UI message while the database is performing the update.
    //The system variable "progressMessage" is read and posted in the UI progress window.
    private Thread createMessageThread( final InstallerContext context )
    {

        return new Thread( new Runnable( )
        {
            @Override
            public void run( )
            {
                try
                {
                    while( true )
                    {
                        // Sleeps first, so the first refresh comes a second after start. An
                        // interrupt during the sleep ends the loop.
                        TimeUnit.SECONDS.sleep( 1 );

                        String statusMessage = "Performing Database Update";
                        String propertyProgressMessage = System.getProperty( "progressMessage" );

                        if( ( propertyProgressMessage != null ) && ( !propertyProgressMessage.isEmpty( ) ) )
                            statusMessage += " - " + propertyProgressMessage;

                        // The message is rebuilt on every tick, so an empty progressMessage brings
                        // back the plain text.
                        context.getProgressInterface( ).setStatusMessage( statusMessage );
                    }
                }
                catch( InterruptedException ignore )
                {
                    //Don't worry if the thread was interrupted.  The main update is finished,
                    //so we are just stopping this to avoid additional UI status messages.
                }
            }
        } );
    }

    @Override
    public boolean isRollbackSupported( )
    {
        return false;
    }

    @Override
    public void rollback( InstallerContext context )
    {
        // Restore the database from the backup
        rollbackDatabase( context );
    }

    @Override
    public void init( Context context )
    {
        // NOP
    }
}
