/*
 * Reading ROOT, or calling write, initialises the class. That creates a temporary folder and sets
 * fesa.root, fesa.admins and fesa.cpus as system properties. ADMIN is a compile-time constant, so
 * reading it alone does not run this initialisation.
 */
package cern.fesa.control.test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Points the settings of the whole test run at one temporary settings root, before the services are loaded.
 */
public final class TestSettings {

    public static final String ADMIN = "fesa-test-admin";
    public static final File ROOT = create();

    private TestSettings() {
    }

    private static File create() {
        try {
            File root = Files.createTempDirectory("fesa-settings").toFile();
            System.setProperty("fesa.root", root.getPath());
            System.setProperty("fesa.admins", ADMIN);
            System.setProperty("fesa.cpus", "x86_64,arm64");
            return root;
        } catch (IOException e) {
            // A static initialiser cannot throw IOException, so a folder that cannot be created
            // fails class initialisation with an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    public static File write(File file, String text) throws IOException {
        // mkdirs creates any missing parents and its result is ignored. A write that cannot happen
        // then fails in writeString, which replaces any existing content with UTF-8 text.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }
}
