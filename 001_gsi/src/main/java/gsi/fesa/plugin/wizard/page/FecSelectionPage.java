/*
 * Collects the FECs of each selected file's project when the page is built, and offers each one as
 * a check box. The texts of the checked boxes become the FEC names that the release installs on.
 */
package gsi.fesa.plugin.wizard.page;

import cern.fesa.control.resource.DeployUnitProjectLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Selects the FECs of the deploy-unit projects to install the release on.
 */
public class FecSelectionPage extends WizardPage
{
    private final List<File> fecs = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();

    public FecSelectionPage(final List<IFile> fesaFiles)
    {
        super("FEC selection");
        setTitle("FEC selection");
        setDescription("Select the FECs to install the deploy units on.");
        for (IFile fesaFile : fesaFiles)
        {
            // Each file adds its project's FECs, so two files in one project list the same FECs
            // twice.
            fecs.addAll(DeployUnitProjectLocator.getFECs(fesaFile.getProject().getLocation().toFile()));
        }
    }

    @Override
    public void createControl(final Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.VERTICAL));
        for (File fec : fecs)
        {
            Button button = new Button(container, SWT.CHECK);
            // The box shows the FEC folder's name, which is also the value getSelectedFECs
            // returns.
            button.setText(fec.getName());
            buttons.add(button);
        }
        setControl(container);
    }

    /**
     * No box is checked by default, so an empty list means no install; the list is also empty
     * before createControl runs.
     */
    public List<String> getSelectedFECs()
    {
        List<String> selected = new ArrayList<>();
        for (Button button : buttons)
        {
            if (button.getSelection())
            {
                selected.add(button.getText());
            }
        }
        return selected;
    }
}
