/*
 * Holds the cpu list and the build-thread count; the release pre-check reads the cpu list.
 */
package cern.fesa.control.build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds FESA projects for the cpus of the settings.
 */
public class BuildManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(BuildManager.class);

    private String[] cpuList;
    private int numberOfThreads;

    public void setCpus(String cpus) {
        // Trims, then splits on commas with any spaces around them, e.g. " x86_64 , arm " gives
        // [x86_64, arm].
        this.cpuList = cpus.trim().split("\\s*,\\s*");
    }

    public String[] getCpuList() {
        return cpuList;
    }

    public void setNumberOfThreads(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
        LOGGER.info("Number of build threads set to {}", numberOfThreads);
    }
}
