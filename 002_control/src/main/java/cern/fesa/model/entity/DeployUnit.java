/*
 * Extends FesaEntity's name, version and framework version with the headers of the class designs
 * the unit deploys, kept and returned as the given list object.
 */
package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.version.Version;

import java.util.List;

/**
 * A deploy unit with the classes it deploys.
 */
public class DeployUnit extends FesaEntity {

    private final List<DesignClassHeader> classes;

    public DeployUnit(String name, Version version, Version fesaVersion, List<DesignClassHeader> classes) {
        super(name, version, fesaVersion);
        this.classes = classes;
    }

    public List<DesignClassHeader> getClasses() {
        return classes;
    }
}
