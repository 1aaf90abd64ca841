/*
 * Resolves resource folders from two settable roots. Location lists put the local root, when it is
 * set, ahead of the base root. The cpu framework folder is looked up under the base root only and
 * must exist as a directory. A lazily created shared instance holds both roots.
 */
package cern.fesa.control.resource;

import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates the framework, cpu framework and code generator versions beneath the base resources location and, when
 * set, a local one that comes first.
 */
public class ResourceLocator {

    private static final String FRAMEWORK = "framework";
    private static final String CPU_FRAMEWORK = "cpu-framework";
    private static final String CODEGEN_CORE_STANDALONE = "codegen-core-standalone";
    private static final String CODEGEN_STANDALONE = "codegen-standalone";

    /**
     * Created on first use by the synchronized getInstance and then reused for every caller.
     */
    private static ResourceLocator instance;

    private File baseResourcesLocation;
    /**
     * Stays null until setLocalBaseResourcesLocation is called, and nothing resets it afterwards.
     */
    private File localBaseResourcesLocation;

    public static synchronized ResourceLocator getInstance() {
        if (instance == null) {
            instance = new ResourceLocator();
        }
        return instance;
    }

    public void setBaseResourcesLocation(String location) {
        this.baseResourcesLocation = new File(location);
    }

    public void setLocalBaseResourcesLocation(String location) {
        this.localBaseResourcesLocation = new File(location);
    }

    public boolean hasLocalBaseResourcesLocation() {
        return localBaseResourcesLocation != null;
    }

    /**
     * Existence is not checked here. For example, local /loc and base /base with name framework
     * give [/loc/framework, /base/framework]; without a local root only /base/framework is
     * returned.
     */
    private List<File> getAllLocations(String name) {
        List<File> locations = new ArrayList<>();
        if (hasLocalBaseResourcesLocation()) {
            locations.add(new File(localBaseResourcesLocation, name));
        }
        locations.add(new File(baseResourcesLocation, name));
        return locations;
    }

    public List<File> getAllFrameworkLocations() {
        return getAllLocations(FRAMEWORK);
    }

    public List<File> getAllCodegenCoreStandaloneLocations() {
        return getAllLocations(CODEGEN_CORE_STANDALONE);
    }

    public List<File> getAllCodegenStandaloneLocations() {
        return getAllLocations(CODEGEN_STANDALONE);
    }

    /**
     * @return The folder holding the framework versions built for that cpu.
     */
    public File getCpuFrameworkLocation(String cpu) throws FesaException {
        // The local root is ignored here. For example, cpu x86 resolves to
        // <base>/cpu-framework/x86, and a missing folder raises a FesaException.
        File location = new File(new File(baseResourcesLocation, CPU_FRAMEWORK), cpu);
        if (!location.isDirectory()) {
            throw new FesaException("No framework for cpu " + cpu + " in " + location);
        }
        return location;
    }
}
