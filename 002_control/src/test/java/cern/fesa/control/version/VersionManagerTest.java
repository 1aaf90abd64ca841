/*
 * Builds one resources folder under the settings root before the tests. The tests then check what
 * VersionManager lists from it: framework and codegen versions, their flags and CPUs, and what
 * changes for an admin user or a local resources folder. user.name and the local resources
 * location are changed inside tests and restored afterwards, because every test gets its services
 * from the same ServiceLocator context.
 */
package cern.fesa.control.version;

import static cern.fesa.control.test.TestSettings.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.resource.ResourceLocator;
import cern.fesa.control.test.TestSettings;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.FwkVersion;
import cern.fesa.model.version.Version;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class VersionManagerTest {

    private static final File RESOURCES = new File(TestSettings.ROOT, "resources");
    /**
     * Saved once so that resetUser can restore the real user after a test that runs as the admin.
     */
    private static final String USER = System.getProperty("user.name");

    @BeforeClass
    public static void makeResources() throws Exception {
        // These are only empty folders. not-a-version does not parse as a version, and
        // cpu-framework/x86_64/7.4.0 ties 7.4.0 to the x86_64 CPU.
        for (String dir : new String[] { "framework/7.3.0", "framework/not-a-version", "cpu-framework/x86_64/7.4.0",
            "codegen-standalone/3.0.0", "codegen-standalone/3.1.0-dev" }) {
            new File(RESOURCES, dir).mkdirs();
        }
        // The trailing newline is allowed because Version trims surrounding white space.
        write(new File(RESOURCES, "framework/7.4.0/.plugin_version_min"), "1.2.0\n");
        write(new File(RESOURCES, "framework/7.4.0/.warning"), "Read the notes");
        // The .unreleased marker makes 7.5.0-dev visible only to admins, and then as hidden.
        write(new File(RESOURCES, "framework/7.5.0-dev/.unreleased"), "");
    }

    @After
    public void resetUser() {
        System.setProperty("user.name", USER);
    }

    private static List<String> names(Iterable<? extends Version> versions) {
        List<String> names = new ArrayList<>();
        versions.forEach(v -> names.add(v.toString()));
        return names;
    }

    @Test
    public void listsFrameworkVersionsNewestFirstWithTheirFlags() {
        VersionManager manager = ServiceLocator.getService(VersionManager.class);
        List<FwkVersion> versions = new ArrayList<>(manager.getAvailableFesaVersions());
        // The list runs newest first. 7.5.0-dev is absent for a non-admin, and not-a-version is
        // skipped.
        assertEquals(List.of("7.4.0", "7.3.0"), names(versions));
        assertEquals("1.2.0", versions.get(0).getMinPluginVersion().toString());
        assertEquals("Read the notes", versions.get(0).getWarningMessage());
        // Only 7.4.0 has a folder under cpu-framework, so 7.3.0 has an empty CPU set.
        assertEquals(List.of("x86_64"), new ArrayList<>(versions.get(0).getCompatibleCpus()));
        assertTrue(versions.get(1).getCompatibleCpus().isEmpty());
        assertEquals("7.4.0", manager.getLatestFesaVersion().toString());
        // Codegen versions also run newest first and include the dev build. With false, the latest
        // codegen version is 3.0.0, which passes over 3.1.0-dev.
        assertEquals(List.of("3.1.0-dev", "3.0.0"), names(manager.getAvailableCodegenStandaloneVersions()));
        assertEquals("3.0.0", manager.getLatestCodegenStandaloneVersion(false).toString());
    }

    @Test
    public void showsUnreleasedVersionToAdminOnlyAsHidden() throws FesaException {
        // Runs as the user that TestSettings put in fesa.admins.
        System.setProperty("user.name", TestSettings.ADMIN);
        VersionManager manager = ServiceLocator.getService(VersionManager.class);
        List<FwkVersion> versions = new ArrayList<>(manager.getAvailableFesaVersions());
        assertEquals(List.of("7.5.0-dev", "7.4.0", "7.3.0"), names(versions));
        assertTrue(versions.get(0).isHidden() && !versions.get(1).isHidden());
        // The hidden 7.5.0-dev is listed first but does not count as the latest version.
        assertEquals("7.4.0", manager.getLatestFesaVersion().toString());
        assertTrue(manager.getFwkVersionFromVersion(new Version("7.5.0-dev")).isHidden());
    }

    @Test
    public void localResourcesComeFirstAndAreMarkedLocal() throws Exception {
        File local = new File(TestSettings.ROOT, "local-resources");
        new File(local, "framework/8.0.0").mkdirs();
        // A local folder holding framework/8.0.0 puts 8.0.0 first and marks it local, while 7.3.0
        // from the main resources stays non-local.
        ResourceLocator.getInstance().setLocalBaseResourcesLocation(local.getPath());
        try {
            VersionManager manager = ServiceLocator.getService(VersionManager.class);
            assertTrue(manager.getAvailableFesaVersions().first().isLocal());
            assertFalse(manager.getFwkVersionFromVersion(new Version("7.3.0")).isLocal());
        } finally {
            // Set back to the main resources folder in finally, so later tests do not list 8.0.0.
            ResourceLocator.getInstance().setLocalBaseResourcesLocation(RESOURCES.getPath());
        }
    }

    @Test
    public void versionRules() throws FesaException {
        // Parts compare as numbers, so 7.10.0 ranks above 7.9.1 even though it would sort lower as
        // text. A release ranks above its dev build.
        assertTrue(new Version("7.5.0").greaterOrEqual(new Version("7.5.0-dev")));
        assertTrue(new Version("7.10.0").greaterOrEqual(new Version("7.9.1")));
        // Version.equals decides this, so the flags of the FwkVersion do not matter.
        assertEquals(new Version("4.2.0"), new FwkVersion("4.2.0", new Version(0, 0, 0), false, false, null));
        assertTrue(assertThrows(FesaException.class, () -> new Version("7.5")).getMessage().contains("7.5"));
    }
}
