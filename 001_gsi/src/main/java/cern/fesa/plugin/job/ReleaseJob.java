/*
 * Releases the selected files as a background job in four steps. First, a release check can stop
 * everything. Then each checked document is released for each chosen cpu, with an optional
 * database export. For deploy units, the instance file and RT setting are copied onto each chosen
 * FEC. Finally, a shell script runs when all of that succeeded. Failures are collected per
 * workspace file and reported through the job status.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.configuration.LabParameters;
import cern.fesa.control.release.ReleaseChecker;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.release.ReleaseProblem;
import cern.fesa.control.utils.LabUtils;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Releases the FESA files for the chosen cpus if the release check allows it, exports them to the database,
 * installs deploy units on the chosen FECs and runs the custom script.
 */
public class ReleaseJob extends BaseJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseJob.class);
    private static final String JOB_NAME = "FESA release job";
    /**
     * Root of the FEC installs; a deploy unit is placed in <root>/<fec>/<name>/.
     */
    public static final String INSTALLATION_FOLDER = "/common/export/fesa/local";

    private final List<String> cpus;
    private final List<String> fecs;
    private final boolean rtUsage;
    private final String scriptPath;

    public ReleaseJob(List<IFile> fesaFiles, List<String> cpus, List<String> fecs, boolean rtUsage, String scriptPath) {
        super(JOB_NAME, fesaFiles);
        this.cpus = cpus;
        // A null FEC list means that nothing is installed; it is not a failure.
        this.fecs = fecs == null ? new ArrayList<>() : fecs;
        this.rtUsage = rtUsage;
        this.scriptPath = scriptPath;
    }

    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor) {
        // Maps each document back to its workspace file so that failures can be reported on the
        // file.
        Map<FesaDocument, IFile> files = new LinkedHashMap<>();
        for (IFile file : fesaFiles) {
            files.put(new FesaDocument(file.getLocation().toFile()), file);
        }
        List<ReleaseProblem> problems = new ArrayList<>();
        List<FesaDocument> sorted = new ArrayList<>();
        ReleaseChecker checker = ServiceLocator.getService(ReleaseChecker.class);
        // The checker adds problems, and it fills sorted with the documents in the order they are
        // to be released; the loop below releases from sorted.
        if (!checker.isReleasePossible(new ArrayList<>(files.keySet()), cpus, problems, sorted, false)) {
            for (ReleaseProblem problem : problems) {
                if (problem.getLevel() == ReleaseProblem.Level.ERROR) {
                    // A problem whose document is not among the selected files is put on the first
                    // file, so the list must not be empty. putIfAbsent keeps only the first error
                    // per file, and warnings are not recorded.
                    IFile file = files.getOrDefault(problem.getDocument(), fesaFiles.get(0));
                    failures.putIfAbsent(file, new FesaException(problem.getMessage()));
                }
            }
            // When the check fails, the job ends here without releasing anything.
            return computeReturnStatus();
        }
        ReleaseManager releaseManager = ServiceLocator.getService(ReleaseManager.class);
        monitor.beginTask(JOB_NAME, sorted.size());
        for (FesaDocument document : sorted) {
            try {
                // A failure skips the remaining cpus and the FEC installs of this document, but
                // the next document is still tried; put keeps the last failure per file.
                for (String cpu : cpus) {
                    releaseManager.release(document, cpu);
                    if (LabParameters.EXPORT_TO_DATABASE) {
                        releaseManager.exportAllToDatabase(document, cpu);
                    }
                }
                // Only deploy units are installed. For example, fec fec1 and unit DU copy
                // <project>/src/test/fec1/DeviceData_DU.instance to
                // /common/export/fesa/local/fec1/DU/DU.instance.
                if (document.isDeployUnit()) {
                    for (String fec : fecs) {
                        install(document, fec);
                    }
                }
            } catch (Exception e) {
                failures.put(files.get(document), e);
            }
            monitor.worked(1);
        }
        // The script runs only when a path was given and every document was released and installed
        // without a failure.
        if (!scriptPath.isEmpty() && failures.isEmpty()) {
            runScript();
        }
        monitor.done();
        return computeReturnStatus();
    }

    private void install(FesaDocument deployUnit, String fec) throws Exception {
        String name = deployUnit.read().getName();
        File instance = new File(deployUnit.getProjectPath(), "src/test/" + fec + "/DeviceData_" + name + ".instance");
        File folder = new File(INSTALLATION_FOLDER, fec + File.separator + name);
        // Creates the whole FEC/unit folder path, and does nothing if it already exists.
        Files.createDirectories(folder.toPath());
        LabUtils.copyFile(instance.getPath(), new File(folder, name + ".instance").getPath());
        // Writes a one-line settings file, such as USE_RT_FUNCTIONALITY_ON_FEC=true, which
        // replaces any earlier file of that name.
        Files.writeString(new File(folder, name + ".rt").toPath(), "USE_RT_FUNCTIONALITY_ON_FEC=" + rtUsage + "\n");
        LOGGER.info("Installed {} on FEC {} (RT functionality: {})", name, fec, rtUsage);
    }

    private void runScript() {
        LOGGER.info("Running custom script {}", scriptPath);
        try {
            // The script is run through /bin/sh, so it need not be executable; a failure is
            // reported on the first selected file.
            LabUtils.execute(Arrays.asList("/bin/sh", scriptPath));
        } catch (FesaException e) {
            failures.put(fesaFiles.get(0), e);
        }
    }
}
