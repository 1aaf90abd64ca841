/*
 * Integration tests that start the plug-in host as a separate java process on a temporary
 * workspace and settings folder, drive its dialogs through queued actions, and check its console
 * output, the stored preferences and the files it writes. Before each test, makeWorkspace commits
 * two small Git projects: a class and a deploy unit with instance files for two FECs. The host
 * helper builds the command line, turns workspace-relative project files into absolute paths and
 * returns everything the process printed. Some tests also use fixed folders under /common, so the
 * FEC name carries a per-run number to keep runs apart.
 */
package cern.fesa.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jgit.api.Git;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the plug-in in the Eclipse host stand-in (stubs/), as the README does, on projects made here.
 */
public class PluginIT {

    /**
     * Per-run FEC name: a nanoTime ending in 123456 gives fec123456, so the folder under
     * /common/export/fesa/local, which outlives the temporary folders, differs between runs.
     */
    private static final String FEC = "fec" + System.nanoTime() % 1000000;
    /**
     * Instance file the host is expected to install for this run's FEC; the release and
     * FEC-configuration tests check it.
     */
    private static final File INSTALLED = new File("/common/export/fesa/local/" + FEC + "/MyDU/MyDU.instance");
    /**
     * Settings folder passed with --settings; the release folders checked by the tests appear
     * below it.
     */
    private File root;
    private File workspace;

    @Before
    public void makeWorkspace() throws Exception {
        root = Files.createTempDirectory("fesa-root").toFile();
        workspace = Files.createTempDirectory("workspace").toFile();
        project("MyClass", "src/MyClass.design", "<design name=\"MyClass\" version=\"1.0.0\" fesa-version=\"7.3.0\"/>");
        // Written into MyDU before project("MyDU") commits that folder, so the descriptor and this
        // run's instance are in the first commit; written later, they would be uncommitted
        // changes, which the release wizard reports as an error.
        write("MyDU/src/MyDU.deploy", "<deploy-unit name=\"MyDU\" version=\"1.0.0\" fesa-version=\"7.3.0\"><class name=\"MyClass\" version=\"1.0.0\"/></deploy-unit>");
        write("MyDU/src/test/" + FEC + "/DeviceData_MyDU.instance", instance(FEC, "7.3.0"));
        // The fecB instance declares framework 4.1.0, which the FEC-configuration test expects to
        // leave untouched.
        project("MyDU", "src/test/fecB/DeviceData_MyDU.instance", instance("fecB", "4.1.0"));
    }

    /**
     * Instance XML with one device named after the FEC, e.g. instance("fecB", "4.1.0") declares
     * DEV_fecB of class MyClass, which the explorer test finds as devices=DEV_fecB:MyClass.
     */
    private static String instance(String fec, String fesaVersion) {
        return "<instance deploy-unit=\"MyDU\" fec=\"" + fec + "\" fesa-version=\"" + fesaVersion + "\"><device name=\"DEV_" + fec
                + "\" class=\"MyClass\"/></instance>";
    }

    /**
     * The path is relative to the workspace; parent folders are created and an existing file is
     * overwritten, which the preference tests rely on when they rewrite PREFERENCES.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(workspace, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Commits everything in workspace/name on branch main, including files written there earlier;
     * the database test calls it again to commit MyClass 1.1.0.
     */
    private void project(String name, String document, String xml) throws Exception {
        write(name + "/" + document, xml);
        try (Git git = Git.init().setInitialBranch("main").setDirectory(new File(workspace, name)).call()) {
            git.add().addFilepattern(".").call();
            git.commit().setMessage("commit").setAuthor("t", "t@t").setCommitter("t", "t@t").call();
        }
    }

    /**
     * Preference store of the plug-in inside the workspace metadata; written before a host start
     * to preset values, read after a run to see what the dialogs stored.
     */
    private static final String PREFERENCES = ".metadata/.plugins/org.eclipse.core.runtime/.settings/fesa.plugin.ui.prefs";

    private String preferences() throws Exception {
        return Files.readString(new File(workspace, PREFERENCES).toPath());
    }

    /** Runs the host with the arguments (dialog actions and project files relative to the workspace), gives its output. */
    private String host(String... args) throws Exception {
        // The relative jar paths assume the module folder as working directory; the -D argument
        // points the explorer command at the shell script.
        List<String> command = new ArrayList<>(Arrays.asList("java", "-jar", "../stubs/target/fesa-host-1.0.0-SNAPSHOT.jar",
                "--workspace", workspace.getPath(), "--settings", root.getPath(), "--plugin", "target/fesa-plugin-ui-1.0.0-SNAPSHOT.jar",
                "-Dfesa.explorer.command=" + new File("../stubs/fesa-explorer.sh").getAbsolutePath()));
        for (String arg : args) {
            // Each dialog action and dump gets a preceding --do, e.g. press:OK becomes --do
            // press:OK; run, command ids and file paths pass as they are.
            if (arg.matches("(check|uncheck|press|type|select):.*|dump")) {
                command.add("--do");
            }
            // An argument with /src/ and no colon is a project file, e.g. MyDU/src/MyDU.deploy
            // becomes <workspace>/MyDU/src/MyDU.deploy; actions such as type:0=<path> keep their
            // text.
            command.add(arg.contains("/src/") && !arg.contains(":") ? new File(workspace, arg).getPath() : arg);
        }
        // Output and standard error go to one uniquely named file under target.
        File output = new File("target", "host-" + System.nanoTime() + ".out");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        // Waits at most two minutes and kills a host that has not finished; what it wrote so far
        // is still returned for the assertion messages.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return Files.readString(output.toPath());
    }

    /**
     * Preferences written before the start take effect: three build threads are logged on the
     * console, and the log folder setting puts fesa.log under root/logs.
     */
    @Test
    public void startAppliesThePreferences() throws Exception {
        File logs = new File(root, "logs");
        write(PREFERENCES, "NB_BUILD_THREADS=3\nfesaLog.directory=" + logs + "\n");
        String output = host();
        assertTrue(output, output.contains("Current release environment set to Development") && !output.contains("ERROR"));
        assertTrue(output.contains("=== console: FESA Console ===\nINFO  BuildManager - Number of build threads set to 3"));
        assertTrue(Files.readString(new File(logs, "fesa.log").toPath()).contains("Current release environment set to Development"));
        // The rewritten store holds only the log level 30000; the check looks at the text after
        // the first console header and expects no INFO line there.
        write(PREFERENCES, "fesaLog.level=30000\n");
        assertFalse(host().split("=== console: FESA Console ===")[1].contains("INFO"));
    }

    /**
     * As admin (the current user in fesa.admins), the Expert page shows the Installation group and
     * a warning shell. A second run without the property hides the group, and Restore Defaults
     * clears the database export.
     */
    @Test
    public void expertPageStoresOptionsAndShowsInstallationToAdminsOnly() throws Exception {
        String output = host("-Dfesa.admins=" + System.getProperty("user.name"), "check:Export to database during delivery",
                "type:2=wheel", "dump", "press:Apply and Close", "press:OK", "preferences");
        assertTrue(output, output.contains("Group: Installation") && output.contains("[shell] Warning"));
        assertTrue(preferences().contains("EXPORT_TO_DATABASE=true") && preferences().contains("INSTALL_GROUP=wheel"));
        output = host("dump", "press:Restore Defaults", "press:Apply and Close", "preferences");
        assertFalse(output.contains("Group: Installation"));
        assertFalse(preferences().contains("EXPORT_TO_DATABASE=true"));
    }

    /**
     * The queued actions answer the dialogs of the two release runs in order: the first releases
     * MyDU and MyClass to Production for x86_64 with RT use and a custom script; the second
     * release of MyDU is refused.
     */
    @Test
    public void releaseWizardReleasesToProductionAndRefusesAgain() throws Exception {
        File script = write("script.sh", "echo custom script done\n");
        String output = host("press:Next >", "select:Production", "press:Next >", "check:x86_64", "press:Next >", "check:" + FEC,
                "press:Next >", "check:Use RT functionality on FEC", "check:Run custom script after release", "type:0=" + script,
                "press:Finish", "press:Next >", "press:Next >", "check:x86_64", "press:Finish", "press:OK", "press:OK",
                "run", "fesa.plugin.ui.release", "MyDU/src/MyDU.deploy", "MyClass/src/MyClass.design",
                "run", "fesa.plugin.ui.release", "MyDU/src/MyDU.deploy");
        assertTrue(output, new File(root, "release/Production/deploy-units/MyDU/1.0.0/x86_64/MyDU.deploy").isFile());
        assertTrue(INSTALLED.isFile());
        // The .rt file holds exactly the one flag checked in the wizard.
        assertEquals("USE_RT_FUNCTIONALITY_ON_FEC=true\n", Files.readString(new File(INSTALLED.getParentFile(), "MyDU.rt").toPath()));
        assertTrue(output.contains("LabUtils - custom script done"));
        assertTrue(output.contains("[shell] Class version exists") && output.contains("is already released for cpu x86_64"));
        // A new uncommitted file in MyDU stops the release with the not-committed error.
        write("MyDU/src/MyDU.cpp", "// not committed");
        output = host("dump", "press:Cancel", "run", "fesa.plugin.ui.release", "MyDU/src/MyDU.deploy");
        assertTrue(output, output.contains("ERROR: Local changes of project MyDU are not committed"));
    }

    /**
     * Two valid instances get explorer files listing their devices, and the YES and NO answers to
     * the web-server question put exactly one zip in the web folder; fecX, with no FEC or devices,
     * is reported and never prepared.
     */
    @Test
    public void explorerPreparesReleasesAndLaunchesForValidInstances() throws Exception {
        File fex = new File("/common/usr/fesa/htdocs/fex");
        // Removes an earlier run's fecB zip so the exclusive-or check below cannot pass on a stale
        // file; a missing file is ignored.
        new File(fex, "MyDU_fecB.zip").delete();
        write("MyDU/src/test/fecX/DeviceData_MyDU.instance", "<instance deploy-unit=\"MyDU\"/>");
        String output = host("press:YES", "press:NO", "run", "fesa.plugin.ui.explorerRelease",
                "MyDU/src/test/" + FEC + "/DeviceData_MyDU.instance", "MyDU/src/test/fecB/DeviceData_MyDU.instance",
                "MyDU/src/test/fecX/DeviceData_MyDU.instance");
        assertTrue(output, output.contains("devices=DEV_" + FEC + ":MyClass") && output.contains("devices=DEV_fecB:MyClass"));
        assertTrue(output.contains("message: Do you want to update the web server for DeviceData_MyDU.instance?"));
        assertTrue(new File(fex, "MyDU_" + FEC + ".zip").isFile() ^ new File(fex, "MyDU_fecB.zip").isFile());
        assertTrue(new File(root, "release/Development/explorer/MyDU/fecB/MyDU.zip").isFile());
        assertTrue(output.contains("DeviceData_MyDU.instance is not valid") && !output.contains("DEV_fecX"));
    }

    /**
     * The first run exports MyClass and MyDU to the Production database, and the second also
     * releases MyClass 1.1.0 there before listing Bad, MyClass, Other and MyDU; Other was never
     * released.
     */
    @Test
    public void databaseCheckListsTheExportedDesignsOfTheEnvironment() throws Exception {
        write(PREFERENCES, "EXPORT_TO_DATABASE=true\n");
        String release = "press:Next >,select:Production,press:Next >,check:x86_64,press:Finish,run,fesa.plugin.ui.release,"
                + "MyClass/src/MyClass.design,";
        host((release + "MyDU/src/MyDU.deploy").split(","));
        project("MyClass", "src/MyClass.design", "<design name=\"MyClass\" version=\"1.1.0\" fesa-version=\"7.3.0\"/>");
        project("Other", "src/Other.design", "<design name=\"Other\" version=\"1.0.0\" fesa-version=\"7.3.0\"/>");
        write("Bad/src/Bad.design", "<design/>");
        String output = host((release + "run,fesa.plugin.ui.checkDatabase,Bad/src/Bad.design,MyClass/src/MyClass.design,"
                + "Other/src/Other.design,MyDU/src/MyDU.deploy").split(","));
        // MyDU is listed with the word Design too, because listFESADesignsinDB uses one message
        // for every project type.
        assertTrue(output, output.contains("Design MyDU version 1.0.0 (framework 7.3.0) released on x86_64 in Production"));
        assertTrue(output.contains("Design MyClass version 1.1.0") && output.contains("No design Other found in the database"));
        assertTrue(output.contains("Bad.design is not valid"));
        // A run that does not pick Production queries the database of the environment the host
        // starts in, where nothing was exported.
        assertTrue(host("run", "fesa.plugin.ui.checkDatabase", "MyClass/src/MyClass.design").contains("No design MyClass found"));
    }

    /**
     * Only this run's FEC file may be replaced: fecB on framework 4.1.0 keeps its old content,
     * fecC is reported because its folder does not exist, and the invalid fecX is logged by the
     * job without a host error.
     */
    @Test
    public void fecConfigurationIsCopiedForFramework420AndLater() throws Exception {
        Files.createDirectories(INSTALLED.getParentFile().toPath());
        Files.writeString(INSTALLED.toPath(), "old");
        File oldFramework = new File("/common/export/fesa/local/fecB/MyDU/MyDU.instance");
        Files.createDirectories(oldFramework.getParentFile().toPath());
        Files.writeString(oldFramework.toPath(), "old");
        write("MyDU/src/test/fecC/DeviceData_MyDU.instance", instance("fecC", "7.3.0"));
        write("MyDU/src/test/fecX/DeviceData_MyDU.instance", "<instance/>");
        String output = host("run", "fesa.plugin.ui.updateFecConfiguration", "MyDU/src/test/" + FEC + "/DeviceData_MyDU.instance",
                "MyDU/src/test/fecB/DeviceData_MyDU.instance", "MyDU/src/test/fecC/DeviceData_MyDU.instance",
                "MyDU/src/test/fecX/DeviceData_MyDU.instance");
        assertEquals(instance(FEC, "7.3.0"), Files.readString(INSTALLED.toPath()));
        assertTrue(output, output.contains("Please restart FEC " + FEC + " or deploy-unit MyDU"));
        assertEquals("old", Files.readString(oldFramework.toPath()));
        assertTrue(output.contains("/common/export/fesa/local/fecC does not exist yet"));
        assertTrue(output.contains("ERROR UpdateFECConfigurationJob - DeviceData_MyDU.instance is not valid")
                && !output.contains("[host] error"));
    }
}
