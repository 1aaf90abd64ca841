package cern.fesa.model.entity;

import cern.fesa.model.version.Version;

/**
 * The content of a FESA document: its name, version and the framework version it is made for.
 */
public abstract class FesaEntity {

    private final String name;
    private final Version version;
    private final Version fesaVersion;

    protected FesaEntity(String name, Version version, Version fesaVersion) {
        this.name = name;
        this.version = version;
        this.fesaVersion = fesaVersion;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }

    public Version getFesaVersion() {
        return fesaVersion;
    }
}
