package cern.fesa.control.example;

import cern.fesa.control.version.VersionManager;
import cern.fesa.model.version.FwkVersion;
import cern.fesa.utils.service.ServiceLocator;

/**
 * Example of the control library: prints the framework and code generator versions found in the resources folder
 * of the settings (system property <code>fesa.root</code> or <code>fesa.resources</code>).
 */
public final class ControlExample {

    private ControlExample() {
    }

    public static void main(String[] args) {
        VersionManager versionManager = ServiceLocator.getService(VersionManager.class);
        System.out.println("Framework versions:");
        for (FwkVersion version : versionManager.getAvailableFesaVersions()) {
            System.out.println("  " + version + (version.isDev() ? " dev" : "") + (version.isLocal() ? " local" : "")
                    + (version.isHidden() ? " hidden" : "") + " min-plugin=" + version.getMinPluginVersion()
                    + " cpus=" + version.getCompatibleCpus()
                    + (version.getWarningMessage() != null ? " warning=" + version.getWarningMessage().trim() : ""));
        }
        System.out.println("Latest framework version: " + versionManager.getLatestFesaVersion());
        System.out.println("Codegen core standalone versions: " + versionManager.getAvailableCodegenCoreStandaloneVersions());
        System.out.println("Codegen standalone versions: " + versionManager.getAvailableCodegenStandaloneVersions());
    }
}
