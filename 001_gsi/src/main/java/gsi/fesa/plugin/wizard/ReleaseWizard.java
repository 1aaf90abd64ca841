/*
 * Gathers release settings through a sequence of wizard pages and, once the user confirms, starts
 * a background release job. addPages always adds a repository check, an environment choice and a
 * CPU choice. It adds FEC and option pages only when the first file's extension matches ".deploy";
 * otherwise those fields stay null. performFinish first shows any lab-specific critical warnings
 * from getConfirmationMessage for confirmation. It then applies the selected environment to the
 * database and release managers and builds a ReleaseJob from the values the pages hold.
 */
package gsi.fesa.plugin.wizard;

import cern.fesa.control.database.DataBaseManager;
import cern.fesa.control.release.ReleaseEnvironment;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.PluginUtils;
import cern.fesa.plugin.extensions.ReleaseWizardExtension;
import cern.fesa.plugin.job.ReleaseJob;
import cern.fesa.plugin.message.ErrorMessage;
import cern.fesa.plugin.message.Messages;
import cern.fesa.plugin.popup.ErrorReportDialog;
import cern.fesa.plugin.wizard.BaseWizard;
import cern.fesa.plugin.wizard.page.CpuSelectionPage;
import cern.fesa.plugin.wizard.page.RepositoryCheckPage;
import cern.fesa.utils.service.ServiceLocator;

import gsi.fesa.plugin.wizard.page.EnvironmentSelectionPage;
import gsi.fesa.plugin.wizard.page.FecSelectionPage;
import gsi.fesa.plugin.wizard.page.ReleaseOptionPage;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard implementation for the release wizard. It asks for the required CPUs.
 */
public class ReleaseWizard extends BaseWizard
{

    /** release wizard pages */
    private RepositoryCheckPage repositoryCheckPage;
    private CpuSelectionPage cpuSelectionPage;
    private FecSelectionPage fecSelectionPage;
    private ReleaseOptionPage releaseOptionsPage;
    private EnvironmentSelectionPage environmentSelectionPage;

    /**
     * Looked up once, when the class loads, and shared by every wizard instance.
     */
    private static final ReleaseWizardExtension EXTENSION = ServiceLocator.getService(ReleaseWizardExtension.class);

    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseWizard.class);

    /**
     * Creates a new release wizard for the list of files.
     * 
     * @param fesaFiles
     *            the files which should be released
     */

    public ReleaseWizard(List<IFile> fesaFiles)
    {
	super(fesaFiles);

    }

    /**
     * Implementation of the IWizard interface which creates the pages in the wizard.
     */
    @Override
    public void addPages()
    {
	repositoryCheckPage = new RepositoryCheckPage(fesaFiles);
	cpuSelectionPage = new CpuSelectionPage();
	// Reset to null so that, for non-deploy files, the null checks in performFinish skip FEC and
	// option values and fall back to null, false and "".
	fecSelectionPage = null;
	releaseOptionsPage = null;

	List<ReleaseEnvironment> releaseEnvironments = ServiceLocator.getService(ReleaseManager.class).getReleaseEnvironments();

	environmentSelectionPage = new EnvironmentSelectionPage(releaseEnvironments);

	addPage(repositoryCheckPage);

	addPage(environmentSelectionPage);
	addPage(cpuSelectionPage);

	// Only the first file decides, and the test asks whether ".deploy" contains the extension as a
	// substring, so an extension of "deploy" matches.
	if (".deploy".contains(fesaFiles.get(0).getFileExtension()))
	{
	    fecSelectionPage = new FecSelectionPage(fesaFiles);
	    releaseOptionsPage = new ReleaseOptionPage(fesaFiles);
	    addPage(fecSelectionPage);
	    addPage(releaseOptionsPage);
	}

    }

    @Override
    public boolean performFinish()
    {

	String confirmationMessage = getConfirmationMessage();
	boolean confirmation = true;

	// An empty message means no file produced warnings, so no dialog appears and confirmation
	// stays true.
	if (!confirmationMessage.isEmpty())
	{
	    // The dialog title reuses the text of the CLASS_VERSION_EXISTS error message.
	    String title = Messages.getError(ErrorMessage.CLASS_VERSION_EXISTS);
	    confirmation = MessageDialog.openConfirm(getShell(), title, confirmationMessage + "\nAre you sure to continue?");
	}

	if (confirmation)
	{

	    // The selected environment goes to the database manager, the release manager and the GUI
	    // settings before the job is built and scheduled.
	    if (environmentSelectionPage != null)
	    {
		ServiceLocator.getService(DataBaseManager.class).setReleaseDatabase(
			environmentSelectionPage.getSelectedEnvironment().getDatabaseEnvironment());
		ServiceLocator.getService(ReleaseManager.class).setCurrentReleaseEnvironment(
			environmentSelectionPage.getSelectedEnvironment());

		LOGGER.info("Switching release environment to " + environmentSelectionPage.getSelectedEnvironment().getName());

		PluginUtils.adaptGUISettingsPerEnvironment(environmentSelectionPage.getSelectedEnvironment());
	    }

	    // get the selected FECs
	    List<String> selectedFECs = null;
	    if (fecSelectionPage != null)
	    {
		selectedFECs = fecSelectionPage.getSelectedFECs();
	    }

	    boolean rtUsage = false;
	    if (releaseOptionsPage != null)
	    {
		rtUsage = releaseOptionsPage.getRTUsage();
	    }

	    boolean customScriptAfterRelease = false;
	    String customScriptPath = "";
	    if (releaseOptionsPage != null)
	    {
		customScriptAfterRelease = releaseOptionsPage.getScriptUsage();
		customScriptPath = releaseOptionsPage.getScriptLocation();
	    }

	    // The script path is passed only when its checkbox is ticked. For example, ticked with
	    // "/a/run.sh" gives "/a/run.sh", while unticked gives "" even if a path was typed.
	    ReleaseJob job = new ReleaseJob(fesaFiles, cpuSelectionPage.getSelectedCpus(), selectedFECs, rtUsage, customScriptAfterRelease ? customScriptPath : "");
	    // Error reporting is attached to the job before it is scheduled.
	    ErrorReportDialog.openErrorReportOnFailure(job);
	    job.schedule();
	}

	// Returning false after a declined confirmation keeps the wizard open and schedules no job.
	return confirmation;
    }

    /**
     * Collects the lab specific critical warnings of all files, which are shown
     * for confirmation before releasing.
     * 
     * @return the collected warnings, empty if there are none
     */
    public String getConfirmationMessage()

    {
	// Each project with warnings adds "name: " followed by each warning on its own tab-indented
	// line. For example, project p with warnings a and b gives "p: \n\ta\n\tb". Later projects
	// append directly after that, with no separator.
	StringBuilder message = new StringBuilder();
	for (IFile fesaFile : fesaFiles)
	{
	    final IProject project = fesaFile.getProject();
	    final String projectName = project.getName();

	    FesaDocument doc = new FesaDocument(fesaFile.getLocation().toFile());

	    try
	    {
		String[] labWarnings = EXTENSION.getLabSpecificCriticalWarnings(doc);
		if (labWarnings != null && labWarnings.length > 0)
		{

		    message.append(projectName + ": ");
		    for (String labWarning : labWarnings)
		    {
			message.append("\n\t" + labWarning);
		    }
		}
	    } catch (FesaException e)
	    {
		// A file whose warnings cannot be read is skipped after printing the trace, and the
		// remaining files are still checked.
		e.printStackTrace();
	    }
	}

	return message.toString();

    }
}
