/*
 * Command-line program that asks the VersionManager service for the framework and code generator
 * versions and prints them. When arguments are given, it hands the listed documents to the
 * ReleaseChecker service. The checker fills a problem list and a sorted list, and the program
 * prints the release order, each problem with its level, and the overall answer.
 */
package cern.fesa.control.example;

import cern.fesa.control.release.ReleaseChecker;
import cern.fesa.control.release.ReleaseProblem;
import cern.fesa.control.version.VersionManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.version.FwkVersion;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Example: prints the framework and code generator versions of the settings' resources; given documents
 * (<code>[--cpus a,b] [--ignore-documents] document...</code>), checks whether their release is possible.
 */
public final class ControlExample {

    private ControlExample() {
    }

    public static void main(String[] args) {
        VersionManager versionManager = ServiceLocator.getService(VersionManager.class);
        System.out.println("Framework versions:");
        for (FwkVersion version : versionManager.getAvailableFesaVersions()) {
            // Flags appear only when set and the warning only when present, e.g. a dev version
            // without warning prints <version> dev min-plugin=<v> cpus=<list>.
            System.out.println("  " + version + (version.isDev() ? " dev" : "") + (version.isLocal() ? " local" : "")
                    + (version.isHidden() ? " hidden" : "") + " min-plugin=" + version.getMinPluginVersion()
                    + " cpus=" + version.getCompatibleCpus()
                    + (version.getWarningMessage() != null ? " warning=" + version.getWarningMessage().trim() : ""));
        }
        System.out.println("Latest framework version: " + versionManager.getLatestFesaVersion());
        System.out.println("Codegen core standalone versions: " + versionManager.getAvailableCodegenCoreStandaloneVersions());
        System.out.println("Codegen standalone versions: " + versionManager.getAvailableCodegenStandaloneVersions());
        if (args.length > 0) {
            checkRelease(args);
        }
    }

    private static void checkRelease(String[] args) {
        // Default cpu when --cpus is not given.
        List<String> cpus = Arrays.asList("x86_64");
        boolean ignoreDocuments = false;
        List<FesaDocument> documents = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--cpus")) {
                // Takes the next argument and splits it on commas, e.g. --cpus x86_64,arm gives
                // [x86_64, arm]; a later --cpus replaces an earlier one.
                cpus = Arrays.asList(args[++i].split(","));
            } else if (args[i].equals("--ignore-documents")) {
                ignoreDocuments = true;
            } else {
                // Any other argument is a document path, made absolute against the current
                // directory.
                documents.add(new FesaDocument(new File(args[i]).getAbsoluteFile()));
            }
        }
        // Empty lists that isReleasePossible fills; both are printed afterwards.
        List<ReleaseProblem> problems = new ArrayList<>();
        List<FesaDocument> sorted = new ArrayList<>();
        boolean possible = ServiceLocator.getService(ReleaseChecker.class)
                .isReleasePossible(documents, cpus, problems, sorted, ignoreDocuments);
        System.out.println("Release order: " + sorted);
        for (ReleaseProblem problem : problems) {
            System.out.println(problem.getLevel() + ": " + problem.getMessage());
        }
        System.out.println("Release possible: " + possible);
    }
}
