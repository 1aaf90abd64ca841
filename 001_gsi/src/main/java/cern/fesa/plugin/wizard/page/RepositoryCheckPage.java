/*
 * Runs the repository check once, when the page's controls are built, and shows each problem as a
 * line with its level and message. Only errors keep the page from completing; warnings are shown
 * but still let the release go on.
 */
package cern.fesa.plugin.wizard.page;

import cern.fesa.control.configuration.LabParameters;
import cern.fesa.control.release.ReleaseChecker;
import cern.fesa.control.release.ReleaseProblem;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.utils.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the repository problems of the files to release; complete when none is an error.
 */
public class RepositoryCheckPage extends WizardPage {

    private final List<IFile> fesaFiles;

    public RepositoryCheckPage(List<IFile> fesaFiles) {
        super("Repository check");
        setTitle("Repository check");
        this.fesaFiles = fesaFiles;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.VERTICAL));
        // Set before the early return so that the page has a control even when the check is turned
        // off; the page then keeps its default complete state.
        setControl(container);
        if (LabParameters.DONT_CHECK_REPOSITORY) {
            setDescription("The repository is not checked.");
            return;
        }
        List<FesaDocument> documents = new ArrayList<>();
        for (IFile file : fesaFiles) {
            documents.add(new FesaDocument(file.getLocation().toFile()));
        }
        List<ReleaseProblem> problems = new ArrayList<>();
        // The checker adds its findings to problems, which starts empty.
        ServiceLocator.getService(ReleaseChecker.class).checkRepositoryState(documents, problems, false);
        boolean complete = true;
        for (ReleaseProblem problem : problems) {
            new Label(container, SWT.WRAP).setText(problem.getLevel() + ": " + problem.getMessage());
            // A single ERROR makes the page incomplete for good. For example, a WARNING followed
            // by an ERROR gives false.
            complete &= problem.getLevel() != ReleaseProblem.Level.ERROR;
        }
        // With no problems at all, the description says the release may go on and no lines are
        // shown.
        setDescription(problems.isEmpty() ? "The repository state allows the release." : "Repository problems:");
        setPageComplete(complete);
    }
}
