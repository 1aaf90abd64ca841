package cern.fesa.control.synchronization;

/**
 * Gives the synchronizers of documents with the resources; holds whether they reload the resources at each use.
 */
public final class SynchronizerFactory {

    private static final SynchronizerFactory INSTANCE = new SynchronizerFactory();

    private boolean forceReload;

    private SynchronizerFactory() {
    }

    public static SynchronizerFactory getInstance() {
        return INSTANCE;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }
}
