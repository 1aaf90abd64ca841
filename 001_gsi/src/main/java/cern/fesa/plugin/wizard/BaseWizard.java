/*
 * Base for wizards on a list of FESA files, which it keeps for subclasses, and sets the window
 * title.
 */
package cern.fesa.plugin.wizard;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard on the selected FESA files.
 */
public abstract class BaseWizard extends Wizard {

    protected final List<IFile> fesaFiles;

    protected BaseWizard(List<IFile> fesaFiles) {
        this.fesaFiles = fesaFiles;
        setWindowTitle("FESA");
    }
}
