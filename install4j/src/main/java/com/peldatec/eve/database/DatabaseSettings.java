/*
 * Holds one database's connection settings, and reads or writes a list of them in a properties
 * file with numbered keys. The list methods use an insertion-ordered set, so entries keep file
 * order. getCleanPassword decodes the stored password for connecting, while getPassword returns it
 * as stored for saving.
 */
package com.peldatec.eve.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * The settings of one database. The password is kept in its stored form (Base64 of the plain text).
 */
public class DatabaseSettings {

    private String dbName;
    private String host;
    private int port;
    private String username;
    private String password;

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Throws IllegalArgumentException if the stored password is not valid Base64, and
     * NullPointerException if none is set.
     */
    public String getCleanPassword() {
        return new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DatabaseSettings)) {
            return false;
        }
        DatabaseSettings settings = (DatabaseSettings) other;
        // Username and password are left out, so two settings differing only in account are equal,
        // and a set keeps whichever was added first.
        return Objects.equals(dbName, settings.dbName) && Objects.equals(host, settings.host) && port == settings.port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dbName, host, port);
    }

    /** The databases listed in a dbsettings.properties file, as keys "N.dbName", "N.host" ... for N from 0. */
    public static Set<DatabaseSettings> loadDatabaseSettingsList(String path) {
        Set<DatabaseSettings> settingsList = new LinkedHashSet<>();
        // A missing file gives an empty, modifiable set rather than an error.
        if (!new File(path).exists()) {
            return settingsList;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Reading stops at the first index without a dbName key, so keys for 0, 1 and 3 load only
        // two settings.
        for (int i = 0; properties.containsKey(i + ".dbName"); i++) {
            DatabaseSettings settings = new DatabaseSettings();
            settings.setDbName(properties.getProperty(i + ".dbName"));
            settings.setHost(properties.getProperty(i + ".host"));
            // A missing or non-numeric port throws NumberFormatException.
            settings.setPort(Integer.parseInt(properties.getProperty(i + ".port")));
            settings.setUsername(properties.getProperty(i + ".username"));
            settings.setPassword(properties.getProperty(i + ".password"));
            settingsList.add(settings);
        }
        return settingsList;
    }

    public static void saveDatabaseSettingsList(String path, Set<DatabaseSettings> settingsList) {
        Properties properties = new Properties();
        // Indexes are renumbered from 0 in the set's iteration order.
        int i = 0;
        for (DatabaseSettings settings : settingsList) {
            // Properties rejects null values, so every field except the port must be set.
            properties.setProperty(i + ".dbName", settings.getDbName());
            properties.setProperty(i + ".host", settings.getHost());
            properties.setProperty(i + ".port", String.valueOf(settings.getPort()));
            properties.setProperty(i + ".username", settings.getUsername());
            properties.setProperty(i + ".password", settings.getPassword());
            i++;
        }
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // store rewrites the whole file, so databases not in the set are dropped from it.
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
