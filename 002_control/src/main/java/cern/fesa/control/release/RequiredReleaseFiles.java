package cern.fesa.control.release;

import cern.fesa.model.type.ProjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells which changed files a release depends on: the documents and sources in the project's <code>src</code> folder,
 * not its build output.
 */
public final class RequiredReleaseFiles {

    private RequiredReleaseFiles() {
    }

    /**
     * @return The changed files in the src folder of that project.
     */
    public static List<File> filterRequiredFiles(List<File> changes, String projectName, ProjectType type) {
        List<File> required = new ArrayList<>();
        for (File change : changes) {
            for (File dir = change.getParentFile(); dir != null; dir = dir.getParentFile()) {
                if (dir.getName().equals("src") && dir.getParentFile() != null
                        && dir.getParentFile().getName().equals(projectName)) {
                    required.add(change);
                    break;
                }
            }
        }
        return required;
    }
}
