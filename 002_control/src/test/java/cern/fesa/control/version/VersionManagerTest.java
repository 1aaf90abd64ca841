package cern.fesa.control.version;

import static cern.fesa.control.test.TestSettings.mkdirs;
import static cern.fesa.control.test.TestSettings.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    private static final String USER = System.getProperty("user.name");

    @BeforeClass
    public static void makeResources() throws Exception {
        File framework = mkdirs(RESOURCES, "framework");
        mkdirs(framework, "7.3.0");
        write(new File(framework, "7.4.0/.plugin_version_min"), "1.2.0\n");
        write(new File(framework, "7.4.0/.warning"), "Read the notes");
        write(new File(framework, "7.5.0-dev/.unreleased"), "");
        mkdirs(framework, "not-a-version");
        mkdirs(RESOURCES, "cpu-framework", "x86_64", "7.4.0");
        mkdirs(RESOURCES, "codegen-standalone", "3.0.0");
        mkdirs(RESOURCES, "codegen-standalone", "3.1.0-dev");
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
        assertEquals(List.of("7.4.0", "7.3.0"), names(versions));
        FwkVersion v740 = versions.get(0);
        assertEquals("1.2.0", v740.getMinPluginVersion().toString());
        assertEquals("Read the notes", v740.getWarningMessage());
        assertEquals(List.of("x86_64"), new ArrayList<>(v740.getCompatibleCpus()));
        assertTrue(versions.get(1).getCompatibleCpus().isEmpty());
        assertEquals("7.4.0", manager.getLatestFesaVersion().toString());
        assertEquals(List.of("3.1.0-dev", "3.0.0"), names(manager.getAvailableCodegenStandaloneVersions()));
        assertEquals("3.0.0", manager.getLatestCodegenStandaloneVersion(false).toString());
    }

    @Test
    public void showsUnreleasedVersionToAdminOnlyAsHidden() throws FesaException {
        System.setProperty("user.name", TestSettings.ADMIN);
        VersionManager manager = ServiceLocator.getService(VersionManager.class);
        List<FwkVersion> versions = new ArrayList<>(manager.getAvailableFesaVersions());
        assertEquals(List.of("7.5.0-dev", "7.4.0", "7.3.0"), names(versions));
        assertTrue(versions.get(0).isHidden());
        assertFalse(versions.get(1).isHidden());
        assertEquals("7.4.0", manager.getLatestFesaVersion().toString());
        assertTrue(manager.getFwkVersionFromVersion(new Version("7.5.0-dev")).isHidden());
    }

    @Test
    public void localResourcesComeFirstAndAreMarkedLocal() throws Exception {
        File local = mkdirs(TestSettings.ROOT, "local-resources", "framework", "8.0.0").getParentFile().getParentFile();
        ResourceLocator.getInstance().setLocalBaseResourcesLocation(local.getPath());
        try {
            VersionManager manager = ServiceLocator.getService(VersionManager.class);
            FwkVersion newest = manager.getAvailableFesaVersions().first();
            assertEquals("8.0.0", newest.toString());
            assertTrue(newest.isLocal());
            assertFalse(manager.getFwkVersionFromVersion(new Version("7.3.0")).isLocal());
        } finally {
            ResourceLocator.getInstance().setLocalBaseResourcesLocation(RESOURCES.getPath());
        }
    }
}
