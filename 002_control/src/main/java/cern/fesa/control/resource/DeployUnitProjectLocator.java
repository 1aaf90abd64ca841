package cern.fesa.control.resource;

import cern.fesa.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates the parts of deploy-unit projects.
 */
public final class DeployUnitProjectLocator {

    private DeployUnitProjectLocator() {
    }

    /**
     * @return The FEC folders of the project (under <code>src/test</code>), holding the instance files.
     */
    public static List<File> getFECs(File project) {
        return new ArrayList<>(FileUtils.listDirectories(new File(project, "src/test")));
    }
}
