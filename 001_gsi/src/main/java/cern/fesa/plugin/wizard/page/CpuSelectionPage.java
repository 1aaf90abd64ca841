/*
 * Offers one check box per cpu known to the build manager, and reports the checked names as the
 * cpus to release for.
 */
package cern.fesa.plugin.wizard.page;

import cern.fesa.control.build.BuildManager;
import cern.fesa.utils.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Selects the cpus to release for; complete when at least one is selected.
 */
public class CpuSelectionPage extends WizardPage {

    private final List<Button> cpuButtons = new ArrayList<>();

    public CpuSelectionPage() {
        super("CPU selection");
        setTitle("CPU selection");
        setDescription("Select the cpus to release for.");
        // Starts incomplete so that the wizard cannot finish before a cpu is checked.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.VERTICAL));
        for (String cpu : ServiceLocator.getService(BuildManager.class).getCpuList()) {
            Button button = new Button(container, SWT.CHECK);
            button.setText(cpu);
            // Each toggle recounts all boxes. For example, checking A, then B, then unchecking A
            // leaves B checked and keeps the page complete.
            button.addListener(SWT.Selection, event -> setPageComplete(!getSelectedCpus().isEmpty()));
            cpuButtons.add(button);
        }
        setControl(container);
    }

    /**
     * Names come back in the build manager's order; the list is empty before createControl runs.
     */
    public List<String> getSelectedCpus() {
        List<String> cpus = new ArrayList<>();
        for (Button button : cpuButtons) {
            if (button.getSelection()) {
                cpus.add(button.getText());
            }
        }
        return cpus;
    }
}
