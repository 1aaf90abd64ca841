/*
 * Adds to FesaEntity's name, version and framework version two lists of class design headers, one
 * for composed classes and one for associated classes, each kept and returned as the list object
 * the constructor was given.
 */
package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.version.Version;

import java.util.List;

/**
 * A class design with the classes it composes and the classes it is associated with.
 */
public class DesignClass extends FesaEntity {

    /**
     * Neither list is copied or checked, so a null argument stays null and its getter then returns
     * null.
     */
    private final List<DesignClassHeader> compositions;
    private final List<DesignClassHeader> associations;

    public DesignClass(String name, Version version, Version fesaVersion, List<DesignClassHeader> compositions,
                       List<DesignClassHeader> associations) {
        super(name, version, fesaVersion);
        this.compositions = compositions;
        this.associations = associations;
    }

    public List<DesignClassHeader> getCompositions() {
        return compositions;
    }

    public List<DesignClassHeader> getAssociations() {
        return associations;
    }
}
