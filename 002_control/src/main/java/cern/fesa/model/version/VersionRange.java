package cern.fesa.model.version;

import java.util.Arrays;

/**
 * The versions enabled by a comma separated sequence of the settings.
 */
public class VersionRange {

    private final Version[] versions;

    public VersionRange(Version[] versions) {
        this.versions = versions;
    }

    @Override
    public String toString() {
        return Arrays.toString(versions);
    }
}
