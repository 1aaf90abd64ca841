/*
 * Tests ReleaseChecker against design and deploy-unit documents written into a temporary
 * workspace. Each document lives in its own git repository with one commit. The check helper
 * asserts the returned possible flag and turns each reported problem into a "ClassName LEVEL"
 * string, so an assertion lists the expected problems in order. Some cases are reached by changing
 * state between checks: releasing through ReleaseManager, writing into the release folder under
 * the settings root, editing files, tagging, branching and deleting the git folder.
 */
package cern.fesa.control.release;

import static cern.fesa.control.test.TestSettings.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.test.TestSettings;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.junit.Before;
import org.junit.Test;

public class ReleaseCheckerTest {

    /**
     * Reading TestSettings.ROOT initialises TestSettings and its fesa system properties before any
     * instance field below asks ServiceLocator for a service.
     */
    private static final File RELEASE = new File(TestSettings.ROOT, "release");
    private static final List<String> CPUS = List.of("x86_64");
    private final ReleaseChecker checker = ServiceLocator.getService(ReleaseChecker.class);
    private final ReleaseManager releaseManager = ServiceLocator.getService(ReleaseManager.class);
    private File workspace;

    @Before
    public void makeWorkspace() throws Exception {
        workspace = Files.createTempDirectory("workspace").toFile();
        // Deleting the release folder before each test means no test sees what earlier tests
        // released or wrote there. SKIP_MISSING lets the first run pass when the folder does not
        // exist yet.
        org.eclipse.jgit.util.FileUtils.delete(RELEASE,
                org.eclipse.jgit.util.FileUtils.RECURSIVE | org.eclipse.jgit.util.FileUtils.SKIP_MISSING);
    }

    private FesaDocument design(String name, String version, String body) throws Exception {
        // Every design targets framework 7.3.0. body is inserted raw inside the design element,
        // for example a composition element.
        return document(name, ".design", "<design name=\"" + name + "\" version=\"" + version + "\" fesa-version=\"7.3.0\">"
                + body + "</design>");
    }

    private FesaDocument document(String name, String extension, String xml) throws Exception {
        // The project folder is named after the document, with the document under src and a C++
        // source beside it.
        File file = write(new File(workspace, name + "/src/" + name + extension), xml);
        write(new File(workspace, name + "/src/" + name + ".cpp"), "// source");
        // Makes the project folder a repository on branch main and commits all of its files with a
        // fixed author, leaving a clean working tree.
        try (Git git = Git.init().setInitialBranch("main").setDirectory(new File(workspace, name)).call()) {
            git.add().addFilepattern(".").call();
            git.commit().setMessage("init").setAuthor("t", "t@t").setCommitter("t", "t@t").call();
        }
        return new FesaDocument(file);
    }

    /**
     * ignoreDocuments goes in as the checker's last argument. null is passed for the sorted-output
     * list, which this helper does not need.
     */
    private List<String> check(List<FesaDocument> documents, boolean ignoreDocuments, boolean possible) {
        List<ReleaseProblem> problems = new ArrayList<>();
        assertEquals(possible, checker.isReleasePossible(documents, CPUS, problems, null, ignoreDocuments));
        List<String> found = new ArrayList<>();
        problems.forEach(p -> found.add(p.getClass().getSimpleName() + " " + p.getLevel()));
        return found;
    }

    @Test
    public void validBatchIsPossibleInReleaseOrder() throws Exception {
        FesaDocument base = design("Base", "1.0.0", "");
        FesaDocument device = design("Device", "1.0.0", "<composition name=\"Base\" version=\"1.0.0\"/>");
        FesaDocument unit = document("Unit", ".deploy",
                "<deploy-unit name=\"Unit\" version=\"1.0.0\" fesa-version=\"7.3.0\"><class name=\"Device\" version=\"1.0.0\"/></deploy-unit>");
        List<ReleaseProblem> problems = new ArrayList<>();
        List<FesaDocument> sorted = new ArrayList<>();
        // The documents are given out of order. The checker fills sorted so that each one follows
        // what it depends on: Base, then Device, which composes Base, then Unit, which deploys
        // Device.
        assertTrue(checker.isReleasePossible(List.of(unit, device, base), CPUS, problems, sorted, false));
        assertEquals(List.of(base, device, unit), sorted);
        assertEquals(List.of(), problems);
    }

    @Test
    public void reportsInvalidReleasedAndMissingDependencies() throws Exception {
        // "1.0" has no tiny part, so it cannot parse as a Version; the check expects a single
        // InvalidDocument error.
        assertEquals(List.of("InvalidDocument ERROR"), check(List.of(design("Bad", "1.0", "")), false, false));
        FesaDocument base = design("Base", "1.0.0", "");
        FesaDocument device = design("Device", "1.0.0", "<composition name=\"Base\" version=\"0.9.0\"/>");
        // Device needs Base 0.9.0, which is neither in the batch nor released, so this check gives
        // an error.
        assertEquals(List.of("UnsatisfiedDependency ERROR"), check(List.of(device), false, false));
        // Once Base 1.0.0 is released for x86_64, checking it again gives AlreadyReleased.
        releaseManager.release(base, "x86_64");
        assertEquals(List.of("AlreadyReleased ERROR"), check(List.of(base), false, false));
        // A design under Development/classes/Base/0.9.0/x86_64 of the release folder changes the
        // missing dependency into a warning, and the release becomes possible.
        write(new File(RELEASE, "Development/classes/Base/0.9.0/x86_64/Base.design"), "<design/>");
        assertEquals(List.of("LocalClassVersionNotUsed WARNING"), check(List.of(device), false, true));
        // Other is written into a new workspace while Device stays in the old one; this batch is
        // expected to give one DefaultReleaseProblem error.
        workspace = Files.createTempDirectory("workspace").toFile();
        assertEquals(List.of("DefaultReleaseProblem ERROR"), check(List.of(device, design("Other", "1.0.0", "")), false, false));
    }

    @Test
    public void reportsRepositoryState() throws Exception {
        FesaDocument base = design("Base", "1.0.0", "");
        File project = base.getProjectPath();
        // A modified tracked source and a new build output are both written, and exactly one
        // UncommittedFiles error is expected.
        write(new File(project, "src/Base.cpp"), "// changed");
        write(new File(project, "build/x86_64/libBase.a"), "built");
        assertEquals(List.of("UncommittedFiles ERROR"), check(List.of(base), false, false));
        // Restoring the committed source leaves only the document changed, by one appended
        // newline. With ignoreDocuments true this is reported only as INFO, and the release stays
        // possible.
        write(new File(project, "src/Base.cpp"), "// source");
        write(base.getFile(), Files.readString(base.getFile().toPath()) + "\n");
        assertEquals(List.of("DefaultReleaseProblem INFO"), check(List.of(base), true, true));
        try (Git git = Git.open(project)) {
            // A tag named after the document's name and version is expected to give only a
            // warning.
            git.tag().setName("Base-1.0.0").call();
            assertEquals(List.of("TagAlreadyExists WARNING"), check(List.of(base), false, true));
            git.tagDelete().setTags("Base-1.0.0").call();
            // On the new branch fix instead of main, the check warns. The changed document still
            // gives its INFO, since documents are ignored.
            git.checkout().setCreateBranch(true).setName("fix").call();
            assertEquals(List.of("ProjectReleaseBranch WARNING", "DefaultReleaseProblem INFO"), check(List.of(base), true, true));
        }
        // Deleting .git leaves the project outside any repository.
        org.eclipse.jgit.util.FileUtils.delete(new File(project, ".git"), org.eclipse.jgit.util.FileUtils.RECURSIVE);
        assertEquals(List.of("ProjectNotOnRepository ERROR"), check(List.of(base), false, false));
    }
}
