package cern.fesa.control.release;

import java.io.File;

/**
 * A release environment of the settings: its name, its release folder and its database environment (a JDBC URL).
 */
public class ReleaseEnvironment {

    private String name;
    private File releaseLocation;
    private String databaseEnvironment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File getReleaseLocation() {
        return releaseLocation;
    }

    public void setReleaseLocation(String releaseLocation) {
        this.releaseLocation = new File(releaseLocation);
    }

    public String getDatabaseEnvironment() {
        return databaseEnvironment;
    }

    public void setDatabaseEnvironment(String databaseEnvironment) {
        this.databaseEnvironment = databaseEnvironment;
    }

    @Override
    public String toString() {
        return name;
    }
}
