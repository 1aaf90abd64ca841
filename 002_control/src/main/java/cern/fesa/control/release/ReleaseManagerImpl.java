/*
 * Copies released documents and their project's build output into the folder tree of a release
 * environment, and answers where things live in that tree. The current environment fixes every
 * path and, through setCurrentReleaseEnvironment, the JDBC URL of the LabDataBaseManager, so the
 * database manager must be set before the environment list. A release goes to <location>/<classes
 * or deploy-units>/<name>/<version>/<cpu> and is refused when that folder exists unless it is an
 * update. Batch releases follow sortForRelease, and explorer files prepared by NavigatorManager
 * are copied by releaseNavigator and copyDeployUnitFEXzipFile.
 */
package cern.fesa.control.release;

import cern.fesa.control.build.BuildManager;
import cern.fesa.control.database.LabDataBaseManager;
import cern.fesa.control.navigator.NavigatorManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Releases to the current environment's release folder, under <code>classes</code> or <code>deploy-units</code>
 * <code>/&lt;name&gt;/&lt;version&gt;/&lt;cpu&gt;/</code>: the document and the project's <code>build/&lt;cpu&gt;</code> output.
 */
public class ReleaseManagerImpl implements ReleaseManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseManagerImpl.class);

    /**
     * The first element becomes current when the list is set; the release by environment name
     * searches this list.
     */
    private List<ReleaseEnvironment> releaseEnvironments;
    private ReleaseEnvironment currentReleaseEnvironment;
    private BuildManager buildManager;
    private LabDataBaseManager dataBaseManager;

    public void setDataBaseManager(LabDataBaseManager dataBaseManager) {
        this.dataBaseManager = dataBaseManager;
    }

    public void setReleaseEnvironments(List<ReleaseEnvironment> releaseEnvironments) {
        this.releaseEnvironments = releaseEnvironments;
        // Selecting the environment also configures the database manager, so setDataBaseManager
        // must come first; an empty list fails with IndexOutOfBoundsException.
        setCurrentReleaseEnvironment(releaseEnvironments.get(0));
    }

    public void setBuildManager(BuildManager buildManager) {
        this.buildManager = buildManager;
    }

    @Override
    public File getClassReleaseLocation() {
        // E.g. release location /rel/Production gives /rel/Production/classes; deploy units use
        // deploy-units beside it.
        return new File(currentReleaseEnvironment.getReleaseLocation(), "classes");
    }

    @Override
    public File getDeployUnitReleaseLocation() {
        return new File(currentReleaseEnvironment.getReleaseLocation(), "deploy-units");
    }

    @Override
    public File getClassBinaryLocation(String className) {
        return new File(getClassReleaseLocation(), className);
    }

    @Override
    public File getDeployUnitBinaryLocation(String deployUnitName) {
        return new File(getDeployUnitReleaseLocation(), deployUnitName);
    }

    @Override
    public String getClassReleasePath() {
        return getClassReleaseLocation().getPath();
    }

    @Override
    public String getDeployUnitReleasePath() {
        return getDeployUnitReleaseLocation().getPath();
    }

    @Override
    public String getClassBinaryPath() {
        // Binaries share the release tree, so the binary paths equal the release paths.
        return getClassReleasePath();
    }

    @Override
    public String getDeployUnitBinaryPath() {
        return getDeployUnitReleasePath();
    }

    @Override
    public List<ReleaseEnvironment> getReleaseEnvironments() {
        return releaseEnvironments;
    }

    @Override
    public ReleaseEnvironment getCurrentReleaseEnvironment() {
        return currentReleaseEnvironment;
    }

    @Override
    public void setCurrentReleaseEnvironment(ReleaseEnvironment environment) {
        this.currentReleaseEnvironment = environment;
        // Switching environment also switches the database used by exports and listings.
        dataBaseManager.setReleaseDatabase(environment.getDatabaseEnvironment());
    }

    private File getReleaseDirectory(String path, FesaEntity entity, String cpu) {
        // E.g. the deploy-units path with MyDU 1.0.0 and x86_64 gives <path>/MyDU/1.0.0/x86_64.
        return new File(new File(new File(path, entity.getName()), entity.getVersion().toString()), cpu);
    }

    @Override
    public void release(FesaDocument document, String cpu) throws FesaException {
        // Picks the classes tree for design classes and the deploy-units tree otherwise, without
        // update, so an existing release is refused.
        release(document, cpu, null, document.isDesignClass() ? getClassReleasePath() : getDeployUnitReleasePath(), false);
    }

    @Override
    public void release(FesaDocument document, String cpu, String location, String path, boolean update)
            throws FesaException {
        // Name and version come from the document's content, not its file name.
        FesaEntity entity = document.read();
        File target = getReleaseDirectory(path, entity, cpu);
        // With update set, files are overwritten in place, and files of the earlier release that
        // the new build lacks stay.
        if (target.exists() && !update) {
            throw new FesaException(entity.getName() + " " + entity.getVersion() + " is already released for cpu " + cpu);
        }
        LOGGER.info("Releasing {} {} for cpu {} to {}", entity.getName(), entity.getVersion(), cpu, target);
        try {
            copy(document.getFile(), new File(target, document.getName()));
            // The project's build output for this cpu; when that folder is missing, only the
            // document is released.
            Path build = new File(new File(document.getProjectPath(), "build"), cpu).toPath();
            if (Files.isDirectory(build)) {
                try (Stream<Path> files = Files.walk(build)) {
                    // Each regular file keeps its path below the build folder, e.g.
                    // build/x86_64/lib/a.so goes to <target>/lib/a.so; the for loop over the
                    // stream's iterator lets copy's IOException propagate, which a lambda could
                    // not.
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        copy(file.toFile(), target.toPath().resolve(build.relativize(file)).toFile());
                    }
                }
            }
        } catch (IOException e) {
            // Files copied before the failure remain in the target.
            throw new FesaException("Could not release " + document.getName() + " to " + target, e);
        }
    }

    private static void copy(File from, File to) throws IOException {
        // Creates missing parent folders and replaces an existing file.
        Files.createDirectories(to.getParentFile().toPath());
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public void releaseDependentEntities(List<FesaDocument> documents, List<Set<String>> cpus, boolean update)
            throws FesaException {
        // The two lists are parallel: cpus.get(i) holds the cpus for documents.get(i).
        Map<FesaDocument, Set<String>> cpusOfDocument = new LinkedHashMap<>();
        for (int i = 0; i < documents.size(); i++) {
            cpusOfDocument.put(documents.get(i), cpus.get(i));
        }
        // Releases in dependency order, each document for each of its cpus; the first failure
        // stops the rest and keeps what was already released.
        for (FesaDocument document : sortForRelease(documents)) {
            for (String cpu : cpusOfDocument.get(document)) {
                release(document, cpu, null, document.isDesignClass() ? getClassReleasePath() : getDeployUnitReleasePath(),
                        update);
            }
        }
    }

    @Override
    public void releaseBeans(String className, Version version) throws FesaException {
        // Copies nothing: it only checks that classes/<name>/<version> holds at least one .jar
        // somewhere below it.
        File versionDir = new File(getClassBinaryLocation(className), version.toString());
        try (Stream<Path> files = Files.walk(versionDir.toPath())) {
            if (files.noneMatch(file -> file.toString().endsWith(".jar"))) {
                throw new FesaException("No bean jars of " + className + " " + version + " in " + versionDir);
            }
        } catch (IOException e) {
            // A missing version folder makes Files.walk fail, which is reported as not released.
            throw new FesaException(className + " " + version + " is not released", e);
        }
    }

    @Override
    public void releaseNavigator(FesaDocument document) throws FesaException {
        // The document must be an instance file; its FEC and deploy unit choose both folders.
        InstantiationClass instance = (InstantiationClass) document.read();
        File explorer = NavigatorManager.getExplorerDirectory(document.getProjectPath(), instance.getFecName());
        // E.g. deploy unit MyDU on fecB goes to <release location>/explorer/MyDU/fecB.
        File target = new File(currentReleaseEnvironment.getReleaseLocation(), "explorer" + File.separator
                + instance.getDeployUnitName() + File.separator + instance.getFecName());
        File[] files = explorer.listFiles(File::isFile);
        // listFiles returns null when the explorer folder is missing, i.e. prepare never ran; an
        // existing empty folder copies nothing, and subfolders are skipped.
        if (files == null) {
            throw new FesaException("The explorer of " + document.getName() + " is not prepared");
        }
        try {
            for (File file : files) {
                copy(file, new File(target, file.getName()));
            }
        } catch (IOException e) {
            throw new FesaException("Could not release the explorer to " + target, e);
        }
    }

    @Override
    public boolean isReleased(String name, Version version, ProjectType type, String cpu) throws FesaException {
        // Any type other than CLASS_PROJECT is looked up among deploy units; a release counts when
        // its cpu folder exists.
        File location = type == ProjectType.CLASS_PROJECT ? getClassBinaryLocation(name) : getDeployUnitBinaryLocation(name);
        return new File(new File(location, version.toString()), cpu).isDirectory();
    }

    /**
     * Unreadable documents first, then classes after the classes they compose, then deploy units.
     */
    @Override
    public List<FesaDocument> sortForRelease(List<FesaDocument> documents) {
        // E.g. [B.design composing A, A.design, DU.deploy] gives [A, B, DU].
        List<FesaDocument> sorted = new ArrayList<>();
        Map<String, FesaDocument> classes = new LinkedHashMap<>();
        List<FesaDocument> deployUnits = new ArrayList<>();
        for (FesaDocument document : documents) {
            try {
                FesaEntity entity = document.read();
                if (entity instanceof DesignClass) {
                    // Keyed by class name so that compositions, which name classes, can find their
                    // document.
                    classes.put(entity.getName(), document);
                } else {
                    deployUnits.add(document);
                }
            } catch (FesaException e) {
                // Unreadable documents keep their given order at the front.
                sorted.add(document);
            }
        }
        // Only compositions among the given documents are ordered; other composed classes are
        // ignored.
        for (FesaDocument document : classes.values()) {
            addAfterCompositions(document, classes, sorted);
        }
        sorted.addAll(deployUnits);
        return sorted;
    }

    /**
     * Depth-first: each composed class in the map is placed before the document, and the contains
     * check keeps a class reached twice from being added twice.
     */
    private void addAfterCompositions(FesaDocument document, Map<String, FesaDocument> classes, List<FesaDocument> sorted) {
        if (!sorted.contains(document)) {
            try {
                for (DesignClassHeader composed : ((DesignClass) document.read()).getCompositions()) {
                    if (classes.containsKey(composed.getName())) {
                        addAfterCompositions(classes.get(composed.getName()), classes, sorted);
                    }
                }
            } catch (FesaException e) {
                // A document that cannot be read is still added at this point.
                LOGGER.error("Could not read {}", document.getName());
            }
            sorted.add(document);
        }
    }

    @Override
    public boolean exportAllToDatabase(FesaDocument fesaDocument, String releaseNode) {
        // Reports failure as false after logging instead of throwing; the row records the project
        // type, releaseNode and the current environment's name, and the listing prints releaseNode
        // after "released on".
        try {
            dataBaseManager.exportEntity(fesaDocument.read(), fesaDocument.getProjectType().name(), releaseNode,
                    currentReleaseEnvironment.getName());
            return true;
        } catch (FesaException e) {
            LOGGER.error("Could not export " + fesaDocument.getName() + " to the database", e);
            return false;
        }
    }

    @Override
    public void release(FesaDocument fesaDocument, String cpu, String releaseEnv, List<String> taskFlags,
                        boolean isReleaseUpdate) throws FesaException {
        // Finds the environment by name without making it current, so the database and the other
        // paths stay on the current environment; an unknown name throws.
        ReleaseEnvironment environment = releaseEnvironments.stream().filter(e -> e.getName().equals(releaseEnv))
                .findFirst().orElseThrow(() -> new FesaException("No release environment " + releaseEnv));
        // The pre-check runs before anything is copied.
        if (!precheckRelease(fesaDocument.getProjectPath(), cpu)) {
            throw new FesaException("The pre-check of " + fesaDocument.getProjectName() + " for cpu " + cpu + " failed");
        }
        // taskFlags are only logged.
        LOGGER.info("Releasing {} to {} with tasks {}", fesaDocument.getName(), releaseEnv, taskFlags);
        String path = new File(environment.getReleaseLocation(), fesaDocument.isDesignClass() ? "classes" : "deploy-units").getPath();
        // E.g. environment Production with location /rel/Production releases a deploy unit under
        // /rel/Production/deploy-units.
        release(fesaDocument, cpu, null, path, isReleaseUpdate);
    }

    /**
     * A project can be released for a cpu of the build manager when it has its src folder.
     */
    @Override
    public boolean precheckRelease(File projectPath, String cpu) {
        // The cpu must match an entry exactly, e.g. with cpus "x86_64, arm" a project with src
        // passes for x86_64 and fails for i686.
        return new File(projectPath, "src").isDirectory() && Arrays.asList(buildManager.getCpuList()).contains(cpu);
    }

    @Override
    public void copyDeployUnitFEXzipFile(FesaDocument fesaDocument, File fecDirectory, String destination)
            throws FesaException, InterruptedException {
        // prepare names the zip after the deploy unit, so it is found only when the entity name
        // read here matches that name.
        String name = fesaDocument.read().getName();
        File zip = new File(NavigatorManager.getExplorerDirectory(fesaDocument.getProjectPath(), fecDirectory.getName()),
                name + ".zip");
        try {
            // Only the FEC folder's name is used, e.g. MyDU and fecB give
            // <destination>/MyDU_fecB.zip.
            copy(zip, new File(destination, name + "_" + fecDirectory.getName() + ".zip"));
        } catch (IOException e) {
            throw new FesaException("Could not copy " + zip + " to " + destination, e);
        }
        LOGGER.info("Copied {} to {}", zip.getName(), destination);
    }
}
