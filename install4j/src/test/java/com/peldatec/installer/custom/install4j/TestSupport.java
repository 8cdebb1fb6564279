/*
 * Helpers the action tests use to check results: a properties-file loader, and an SQL runner that
 * connects with the PropertyConst default host, port and user and the DbConfig password.
 */
package com.peldatec.installer.custom.install4j;

import com.fbi.util.DbConfig;
import com.fbi.util.PropertyConst;
import com.peldatec.eve.database.DatabaseSettings;
import com.peldatec.eve.database.MySqlConnectionBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Reads what the actions write: properties files, and the MariaDB server through the local account. */
class TestSupport {

    static Properties properties(Path file) throws IOException {
        Properties properties = new Properties();
        // A missing file throws NoSuchFileException instead of giving an empty set.
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** Runs the statements; a query's rows come back, each row's columns joined by '/'. */
    static List<String> sql(String... statements) throws SQLException {
        DatabaseSettings settings = new DatabaseSettings();
        settings.setPassword(DbConfig.MY_PW);
        List<String> rows = new ArrayList<>();
        // One connection and one statement serve all the given SQL, run in order. A failing
        // statement throws SQLException, and the statements after it do not run.
        try (Connection connection = MySqlConnectionBuilder.createHostConnection(PropertyConst.DB_HOST.getDefaultValue(),
                PropertyConst.DB_PORT.getDefaultIntValue(), PropertyConst.DB_USERNAME.getDefaultValue(), settings.getCleanPassword());
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                // execute returns true only for statements with a result set, so DDL and DML add
                // no rows.
                if (statement.execute(sql)) {
                    ResultSet resultSet = statement.getResultSet();
                    while (resultSet.next()) {
                        List<String> columns = new ArrayList<>();
                        // JDBC columns are numbered from 1.
                        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                            columns.add(resultSet.getString(i));
                        }
                        // For example, the row ("Demo Company Canada", "CA") becomes "Demo Company
                        // Canada/CA".
                        rows.add(String.join("/", columns));
                    }
                }
            }
        }
        return rows;
    }
}
