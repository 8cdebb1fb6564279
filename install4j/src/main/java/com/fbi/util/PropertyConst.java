/*
 * Installer actions use each constant's name as the eve.properties key and its default to fill in
 * settings; a null default means there is none.
 */
package com.fbi.util;

/**
 * The keys of eve.properties with their default values.
 */
public enum PropertyConst {

    DB_NAME("DatabaseName", null),
    DB_HOST("DatabaseHost", "localhost"),
    DB_PORT("DatabasePort", "3306"),
    DB_USERNAME("DatabaseUsername", "eve"),
    /**
     * The default password is held in the same stored form that DatabaseSettings expects.
     */
    DB_PASSWORD("DatabasePassword", DbConfig.MY_PW),
    DB_COUNTRY("DatabaseCountry", null),
    INSTALLATION_DATE("InstallationDate", null),
    BROADCAST("Broadcast", "true"),
    TIMEOUT("Timeout", "30"),
    THREADS("Threads", "20"),
    REGISTER_NAME("RegisterName", null),
    LICENSE_KEY("LicenseKey", null),
    UPLOAD_PROPERTIES("UploadProperties", null),
    LOCAL_MYSQL_PATH("LocalMySqlPath", null);

    private String name;
    private String defaultValue;

    PropertyConst(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Only for constants with a numeric default, such as THREADS, which gives 20; a null or
     * non-numeric default throws NumberFormatException.
     */
    public int getDefaultIntValue() {
        return Integer.parseInt(defaultValue);
    }
}
