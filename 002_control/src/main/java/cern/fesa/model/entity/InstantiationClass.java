package cern.fesa.model.entity;

import cern.fesa.model.version.Version;

import java.util.Map;

/**
 * The device instances of a deploy unit on one FEC. Its name is the deploy unit's name; it has no version.
 */
public class InstantiationClass extends FesaEntity {

    private final String fecName;
    private final Map<String, String> devices;

    public InstantiationClass(String deployUnitName, String fecName, Version fesaVersion, Map<String, String> devices) {
        super(deployUnitName, null, fesaVersion);
        this.fecName = fecName;
        this.devices = devices;
    }

    public String getDeployUnitName() {
        return getName();
    }

    public String getFecName() {
        return fecName;
    }

    /**
     * @return The device names with the name of their class, in document order.
     */
    public Map<String, String> getDevices() {
        return devices;
    }
}
