/*
 * Adds a minimum plug-in version, local and hidden flags, an optional warning text and a set of
 * CPU names to a parsed Version. The constructor parses the name through Version, so malformed
 * text throws FesaException before any flag is stored. CPUs are added one at a time after
 * construction. Equality, hash and order come from Version alone, so the flags and CPUs play no
 * part in them.
 */
package cern.fesa.model.version;

import cern.fesa.model.exception.FesaException;

import java.util.Set;
import java.util.TreeSet;

/**
 * A framework version found in the resources, with its flags. It equals a plain {@link Version} of the same number.
 */
public class FwkVersion extends Version {

    private final Version minPluginVersion;
    private final boolean local;
    private final boolean hidden;
    private final String warningMessage;
    /**
     * The TreeSet keeps CPU names sorted and without duplicates; getCompatibleCpus returns this
     * set itself, not a copy.
     */
    private final Set<String> compatibleCpus = new TreeSet<>();

    public FwkVersion(String name, Version minPluginVersion, boolean local, boolean hidden, String warningMessage)
            throws FesaException {
        super(name);
        this.minPluginVersion = minPluginVersion;
        this.local = local;
        this.hidden = hidden;
        this.warningMessage = warningMessage;
    }

    public void addCompatibleCpu(String cpu) {
        compatibleCpus.add(cpu);
    }

    public Set<String> getCompatibleCpus() {
        return compatibleCpus;
    }

    public Version getMinPluginVersion() {
        return minPluginVersion;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getWarningMessage() {
        return warningMessage;
    }
}
