package cern.fesa.utils.service;

/**
 * Holds whether services bound to a framework version are to be reloaded from the resources at each use.
 */
public final class VersionedServiceLocator {

    private static boolean forceReload;

    private VersionedServiceLocator() {
    }

    public static void setForceReload(boolean reload) {
        forceReload = reload;
    }
}
