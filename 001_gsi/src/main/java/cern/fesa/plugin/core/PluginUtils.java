package cern.fesa.plugin.core;

import cern.fesa.control.release.ReleaseEnvironment;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.finder.DeployUnitFinder;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers of the plug-in.
 */
public final class PluginUtils {

    private PluginUtils() {
    }

    /**
     * @return The local deploy-unit document that the instance file names, or null if there is none.
     */
    public static FesaDocument getDeployUnitForInstance(FesaDocument instance) {
        try {
            String name = ((InstantiationClass) instance.read()).getDeployUnitName();
            return ServiceLocator.getService(DeployUnitFinder.class).getDeployUnit(name);
        } catch (FesaException e) {
            return null;
        }
    }

    /**
     * @return The FEC directory of the instance file: the folder that holds it.
     */
    public static File getFECDirectoryForInstance(FesaDocument instance) {
        return instance.getFile().getAbsoluteFile().getParentFile();
    }

    /**
     * Shows the release environment in the title of the workbench windows.
     */
    public static void adaptGUISettingsPerEnvironment(ReleaseEnvironment environment) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell.getParent() == null) {
                shell.setText("FESA [" + environment.getName() + "]");
            }
        }
    }
}
