package cern.fesa.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

/**
 * File helpers of the FESA tools.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return Its sub-directories, sorted by name; empty if the directory does not exist.
     */
    public static Set<File> listDirectories(File directory) {
        Set<File> directories = new TreeSet<>();
        File[] files = directory.listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                directories.add(file);
            }
        }
        return directories;
    }

    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * @return Its extension with the dot (e.g. ".design"), or an empty string if it has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
