/*
 * Scans the workspace for deploy-unit files and indexes each readable one by the name read from
 * inside it. findLocalDeployUnitProjects clears and rebuilds the shared map. It must run before
 * getDeployUnit can find anything, and lookups between scans see the result of the last scan.
 */
package cern.fesa.plugin.finder;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.file.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the deploy-unit documents of the workspace's projects and keeps them by deploy-unit name.
 */
public class DeployUnitFinder {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeployUnitFinder.class);

    /**
     * Keyed by the name inside each document, not by the file name, so a later file with the same
     * name replaces the earlier one.
     */
    private final Map<String, FesaDocument> deployUnits = new HashMap<>();

    public void findLocalDeployUnitProjects() {
        deployUnits.clear();
        // Subfolders of the workspace folder are scanned first, then each project's location,
        // which can lie outside that folder; a project inside the workspace folder is read twice
        // and its second read wins.
        for (File project : FileUtils.listDirectories(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile())) {
            addDeployUnits(project);
        }
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (project.getLocation() != null) {
                addDeployUnits(project.getLocation().toFile());
            }
        }
        LOGGER.info("Found {} local deploy units", deployUnits.size());
    }

    private void addDeployUnits(File project) {
        // Only files ending in .deploy directly in the project's src folder count; listFiles gives
        // null when src is missing, and that is treated as no files.
        File[] files = new File(project, "src").listFiles((dir, name) -> name.endsWith(".deploy"));
        for (File file : files == null ? new File[0] : files) {
            FesaDocument document = new FesaDocument(file);
            try {
                deployUnits.put(document.read().getName(), document);
            } catch (FesaException e) {
                // An unreadable file is logged and skipped, so the scan goes on with the rest.
                LOGGER.warn("Could not read deploy unit {}", file);
            }
        }
    }

    /**
     * @return The deploy-unit document of that name, or null if none was found.
     */
    public FesaDocument getDeployUnit(String name) {
        return deployUnits.get(name);
    }
}
