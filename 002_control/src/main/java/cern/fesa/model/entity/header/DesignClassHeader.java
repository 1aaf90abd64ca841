package cern.fesa.model.entity.header;

import cern.fesa.model.version.Version;

/**
 * Reference to a class design by name and version.
 */
public class DesignClassHeader {

    private final String name;
    private final Version version;

    public DesignClassHeader(String name, Version version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }
}
