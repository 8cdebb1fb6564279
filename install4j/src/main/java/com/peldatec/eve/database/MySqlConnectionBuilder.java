package com.peldatec.eve.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySqlConnectionBuilder {

    /** A connection to the MySQL server itself, no database selected. */
    public static Connection createHostConnection(String host, int port, String username, String password) throws SQLException {
        // The trailing slash selects no database, so callers choose one with setCatalog or use
        // qualified names.
        return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/", username, password);
    }
}
