/*
 * Keeps one process-wide set of server properties, loaded from a file by setServerPropertiesPath
 * and written back to that same path by saveProperties. Each read falls back to the PropertyConst
 * default when the key is absent, and the typed getters parse that string. The path starts null,
 * so setServerPropertiesPath must run before saveProperties.
 */
package com.peldatec.util;

import com.fbi.util.PropertyConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The server's eve.properties, keyed by PropertyConst names; a property the file lacks reads as its default.
 */
public class ServerProperties {

    private static String serverPropertiesPath;
    private static Properties properties = new Properties();

    public static void setServerPropertiesPath(String path) {
        serverPropertiesPath = path;
        // A fresh set drops keys loaded from an earlier path. A file that does not exist leaves
        // the set empty, so every read gives its default.
        properties = new Properties();
        if (new File(path).exists()) {
            try (InputStream in = new FileInputStream(path)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static String getProperty(PropertyConst property) {
        return properties.getProperty(property.getName(), property.getDefaultValue());
    }

    public static Boolean getPropertyBoolean(PropertyConst property) {
        // Gives true only for "true" in any letter case; any other text, or a null default, gives
        // false.
        return Boolean.valueOf(getProperty(property));
    }

    public static int getPropertyInteger(PropertyConst property) {
        // Throws NumberFormatException when the stored or default text is not a decimal int, for
        // example "3306 ".
        return Integer.parseInt(getProperty(property));
    }

    public static void setProperty(PropertyConst property, Object value) {
        // Removing the key makes later reads return the default again, instead of storing the text
        // "null".
        if (value == null) {
            properties.remove(property.getName());
        } else {
            properties.setProperty(property.getName(), value.toString());
        }
    }

    public static void saveProperties() {
        File file = new File(serverPropertiesPath);
        // Creates missing folders so that a first save on a new install can open the file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
