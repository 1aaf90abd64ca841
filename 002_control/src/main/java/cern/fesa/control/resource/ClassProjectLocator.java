package cern.fesa.control.resource;

import cern.fesa.control.release.ReleaseManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;
import cern.fesa.utils.file.FileUtils;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates class designs: released ones in the release area of the current release environment, local ones in the
 * projects of a workspace folder.
 */
public final class ClassProjectLocator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClassProjectLocator.class);

    private ClassProjectLocator() {
    }

    /**
     * @return The released design of that class version (for any cpu), or null if it is not released.
     */
    public static FesaDocument getReleasedClass(String name, Version version) {
        File versionDir = new File(ServiceLocator.getService(ReleaseManager.class).getClassBinaryLocation(name), version.toString());
        for (File cpuDir : FileUtils.listDirectories(versionDir)) {
            File design = new File(cpuDir, name + ".design");
            if (design.isFile()) {
                return new FesaDocument(design);
            }
        }
        return null;
    }

    /**
     * @return The design of that class in a project of the workspace, or null if there is none.
     */
    public static FesaDocument getLocalClass(File workspace, String name, Version version) {
        for (File project : FileUtils.listDirectories(workspace)) {
            File[] designs = new File(project, "src").listFiles((dir, file) -> file.endsWith(".design"));
            for (File design : designs == null ? new File[0] : designs) {
                FesaDocument document = new FesaDocument(design);
                try {
                    FesaEntity entity = document.read();
                    if (entity.getName().equals(name) && (version == null || version.equals(entity.getVersion()))) {
                        return document;
                    }
                } catch (FesaException e) {
                    LOGGER.warn("Skipping unreadable local class {}", design);
                }
            }
        }
        return null;
    }

    public static boolean isClassReleased(String name, Version version, String cpu) throws FesaException {
        return ServiceLocator.getService(ReleaseManager.class).isReleased(name, version, ProjectType.CLASS_PROJECT, cpu);
    }
}
