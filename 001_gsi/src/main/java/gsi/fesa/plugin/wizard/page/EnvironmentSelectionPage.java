/*
 * Lists the given release environments as radio buttons, with the current one preselected, and
 * reports the chosen one. Buttons and environments share indices, so the list must not change
 * after createControl.
 */
package gsi.fesa.plugin.wizard.page;

import cern.fesa.control.release.ReleaseEnvironment;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.utils.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Selects the release environment; the current one is selected first.
 */
public class EnvironmentSelectionPage extends WizardPage
{
    private final List<ReleaseEnvironment> environments;
    private final List<Button> buttons = new ArrayList<>();

    public EnvironmentSelectionPage(final List<ReleaseEnvironment> environments)
    {
        super("Release environment");
        setTitle("Release environment");
        setDescription("Select the release environment.");
        this.environments = environments;
    }

    @Override
    public void createControl(final Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.VERTICAL));
        ReleaseEnvironment current = ServiceLocator.getService(ReleaseManager.class).getCurrentReleaseEnvironment();
        for (ReleaseEnvironment environment : environments)
        {
            Button button = new Button(container, SWT.RADIO);
            button.setText(environment.getName());
            // Compared by identity: if the list holds only an equal but different object, no
            // button starts selected.
            button.setSelection(environment == current);
            buttons.add(button);
        }
        setControl(container);
    }

    public ReleaseEnvironment getSelectedEnvironment()
    {
        // The first selected button picks the environment at the same index.
        for (int i = 0; i < buttons.size(); i++)
        {
            if (buttons.get(i).getSelection())
            {
                return environments.get(i);
            }
        }
        // With no selection, or before createControl runs, the current environment is returned.
        return ServiceLocator.getService(ReleaseManager.class).getCurrentReleaseEnvironment();
    }
}
