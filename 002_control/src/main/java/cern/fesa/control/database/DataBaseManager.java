/*
 * Opens connections to the database whose JDBC URL setReleaseDatabase last stored;
 * ReleaseManagerImpl sets it whenever the environment changes.
 */
package cern.fesa.control.database;

import cern.fesa.model.exception.FesaException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The release database of the current release environment (an embedded H2 database); its schema
 * (<code>schema.sql</code>) is created when missing.
 */
public class DataBaseManager {

    private String releaseDatabase;

    public void setReleaseDatabase(String databaseEnvironment) {
        this.releaseDatabase = databaseEnvironment;
    }

    /**
     * Each call opens a new connection and runs the whole schema.sql script on it before
     * returning; the caller must close the connection. SQL and read failures become a
     * FesaException naming the URL.
     */
    protected Connection getConnection() throws FesaException {
        try (InputStream schema = DataBaseManager.class.getClassLoader().getResourceAsStream("schema.sql")) {
            Connection connection = DriverManager.getConnection(releaseDatabase);
            try (Statement statement = connection.createStatement()) {
                statement.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
            }
            return connection;
        } catch (SQLException | IOException e) {
            throw new FesaException("Could not open the release database " + releaseDatabase, e);
        }
    }
}
