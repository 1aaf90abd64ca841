/*
 * Writes one row per released entity into the RELEASED_ENTITY table of the current environment's
 * database and lists those rows by name and type. Each method opens a fresh connection through
 * getConnection and closes it, with its statement, before returning. SQL failures become a
 * FesaException with a short message.
 */
package cern.fesa.control.database;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lab's use of the release database: the released entities that releases exported to it.
 */
public class LabDataBaseManager extends DataBaseManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LabDataBaseManager.class);

    /**
     * Writes a released entity to the database.
     */
    public void exportEntity(FesaEntity entity, String type, String releaseNode, String environment) throws FesaException {
        // Each call inserts a new row; nothing here looks for an earlier row of the same entity
        // and release node.
        try (Connection connection = getConnection();
             PreparedStatement insert = connection.prepareStatement("INSERT INTO RELEASED_ENTITY "
                     + "(NAME, VERSION, FESA_VERSION, TYPE, RELEASE_NODE, ENVIRONMENT) VALUES (?, ?, ?, ?, ?, ?)")) {
            insert.setString(1, entity.getName());
            // Versions are stored as their toString text, the same text the listing prints back.
            insert.setString(2, entity.getVersion().toString());
            insert.setString(3, entity.getFesaVersion().toString());
            insert.setString(4, type);
            insert.setString(5, releaseNode);
            insert.setString(6, environment);
            insert.executeUpdate();
        } catch (SQLException e) {
            throw new FesaException("Could not export " + entity.getName() + " to the database", e);
        }
    }

    /**
     * Logs each design found in the database under the document's name, or that there is none.
     */
    public void listFESADesignsinDB(FesaDocument document) throws FesaException {
        // The document is read before the database is opened, so an unreadable document fails
        // without a connection.
        String name = document.read().getName();
        try (Connection connection = getConnection();
             PreparedStatement query = connection.prepareStatement("SELECT VERSION, FESA_VERSION, RELEASE_NODE, ENVIRONMENT "
                     + "FROM RELEASED_ENTITY WHERE NAME = ? AND TYPE = ? ORDER BY RELEASE_DATE")) {
            query.setString(1, name);
            // The project type name is the TYPE filter, matching what exportAllToDatabase stores,
            // so a class and a deploy unit with one name stay apart.
            query.setString(2, document.getProjectType().name());
            int found = 0;
            try (ResultSet result = query.executeQuery()) {
                // E.g. MyClass released as 1.0.0 and then 1.1.0 gives two lines, oldest release
                // date first; the counter only decides whether the none message is logged.
                while (result.next()) {
                    found++;
                    LOGGER.info("Design {} version {} (framework {}) released on {} in {}", name, result.getString(1),
                            result.getString(2), result.getString(3), result.getString(4));
                }
            }
            if (found == 0) {
                LOGGER.info("No design {} found in the database", name);
            }
        } catch (SQLException e) {
            throw new FesaException("Could not read the database", e);
        }
    }
}
