/*
 * Offers the release options for deploy-unit releases: an RT checkbox and an optional custom shell
 * script to run after the release. The constructor gathers the FECs of every file's project.
 * createControl builds the widgets only if at least one FEC was found; otherwise every widget
 * field stays null, and the getters return false or "". Widget events reach handleEvent, which
 * marks the page complete and enables the script controls to follow their checkbox. ReleaseWizard
 * reads the final values through the getters.
 */
package gsi.fesa.plugin.wizard.page;

import cern.fesa.control.configuration.LabParameters;
import cern.fesa.control.resource.DeployUnitProjectLocator;
import cern.fesa.plugin.core.Activator;
import cern.fesa.plugin.message.Message;
import cern.fesa.plugin.message.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides a wizard selecting options for releasing (e.g. using RT funciontality).
 */
public class ReleaseOptionPage extends WizardPage implements Listener, SelectionListener
{

    /** GUI elements **/
    private Button useRT;
    private Button runScriptAfterRelease;
    private Text scriptpathBox;
    private Button browseForScript;

    /**
     * Only whether this list is empty is used; if two files share a project, that project's FECs
     * are added twice.
     */
    private List<File> fecs = new ArrayList<File>();

    /**
     * ReleaseOptionPage Constructor. It defines the page name, the title and the meesage.
     * It also reads the FECs of the given projects.
     * 
     * @param fesaFiles
     *            List of current FESA files.
     */
    public ReleaseOptionPage(List<IFile> fesaFiles)
    {
	super("Release options");
	setTitle("Release options");
	setDescription("Release options");

	// read the associated FECs
	for (IFile fesaFile : fesaFiles)
	{
	    final IProject project = fesaFile.getProject();
	    fecs.addAll(DeployUnitProjectLocator.getFECs(project.getLocation().toFile()));
	}

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent)
    {

	Composite container = new Composite(parent, SWT.NONE);
	setControl(container);

	// only show the options if FECs are available
	if (!fecs.isEmpty())
	{
	    GridLayout layout = new GridLayout(1, false);
	    container.setLayout(layout);

	    useRT = new Button(container, SWT.CHECK);
	    useRT.setText("Use RT functionality on FEC");

	    GridData dataLayout = new GridData(SWT.LEFT, SWT.CENTER, true, true);
	    useRT.setLayoutData(dataLayout);

	    IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
	    // The preference is copied into the static LabParameters field, a global shared with other
	    // code, and then used as the checkbox's initial state.
	    LabParameters.USE_RT_FUNCTIONALITY_ON_FEC = prefs.getBoolean("PREF_USE_RT_FUNCTIONALITY_ON_FEC");

	    useRT.setSelection(LabParameters.USE_RT_FUNCTIONALITY_ON_FEC);
	    useRT.addListener(SWT.Selection, this);

	    
	    Group customShellScriptGroup = new Group(container, SWT.NONE);
	    customShellScriptGroup.setText("Custom Shell Script");
	    customShellScriptGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
	    
	    layout = new GridLayout(1, false);
	    customShellScriptGroup.setLayout(layout);
	    runScriptAfterRelease = new Button(customShellScriptGroup, SWT.CHECK);
	    runScriptAfterRelease.setText("Run custom script after release");

	    dataLayout = new GridData(SWT.LEFT, SWT.CENTER, true, true);
	    runScriptAfterRelease.setLayoutData(dataLayout);
	    runScriptAfterRelease.addListener(SWT.Selection, this);

	    scriptpathBox = new Text(customShellScriptGroup, SWT.BORDER);
	    // This attaches "..." as widget data rather than shown text, so the box starts empty.
	    scriptpathBox.setData("...");
	    scriptpathBox.setFocus();
	    dataLayout = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    scriptpathBox.setLayoutData(dataLayout);
     
	    scriptpathBox.addListener(SWT.Modify, this);
	    // The path box and the Browse button start disabled; handleEvent enables them when the
	    // script checkbox is ticked.
	    scriptpathBox.setEnabled(false);

	    browseForScript = new Button(customShellScriptGroup, SWT.PUSH);
	    browseForScript.setText(Messages.get(Message.BROWSE));
	    browseForScript.addListener(SWT.Selection, this);

	    browseForScript.setEnabled(false);

	    // Resizes the shell to fit the newly created controls.
	    getShell().pack();
	}
	else
	{
	    // With no FECs, no widgets exist, so only this description is shown.
	    setDescription("No release options for FESA classes OR no FECs for FESA deploy-unit release available.");
	}
	// mark the wizard page as not completed
	setPageComplete(false);
    }

    /**
     * @return whether the RT functionality checkbox is selected
     */
    public boolean getRTUsage()
    {
	if (useRT != null)
	{
	    return (useRT.getSelection());
	}
	return false;
    }

    public boolean getScriptUsage()
    {
	if (runScriptAfterRelease != null)
	{
	    return (runScriptAfterRelease.getSelection());
	}
	return false;
    }

    /**
     * Returns the raw text even when the script checkbox is unticked; the caller decides whether
     * to use it based on getScriptUsage.
     */
    public String getScriptLocation()
    {
	if (scriptpathBox != null)
	{
	    return (scriptpathBox.getText());
	}
	else
	    return "";
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public void handleEvent(Event event)
    {
	// Any registered event marks the page complete: a checkbox toggle, an edit of the path text,
	// or a Browse click.
	setPageComplete(true);
	if (event.widget == this.runScriptAfterRelease)
	{
	    if (runScriptAfterRelease.getSelection())
	    {
		scriptpathBox.setEnabled(true);
		browseForScript.setEnabled(true);
	    }
	    else
	    {
		scriptpathBox.setEnabled(false);
		browseForScript.setEnabled(false);
	    }
	}
	else if (event.widget == this.browseForScript)
	{
	    FileDialog fileDialog = new FileDialog(getShell());

	    // set dialog's file extension filter list
	    fileDialog.setFilterExtensions(new String[] { "*.sh", "*" }); //$NON-NLS-1$ //$NON-NLS-2$

	    // If the dialog is cancelled, open returns null and the existing path is kept. Setting a
	    // path fires a Modify event, which re-enters this method.
	    String path = fileDialog.open();
	    if (path != null)
	    {
		scriptpathBox.setText(path);
	    }
	}
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
	// The widgets register this page through addListener as a Listener, so their selections arrive
	// in handleEvent; both SelectionListener methods do nothing.
	widgetDefaultSelected(e);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete()
    {
	// Once the widgets exist, completion depends only on whether the RT checkbox is visible, not
	// on the flag set by setPageComplete.
	if (useRT != null)
	{
	    if (useRT.isVisible())
	    {
		return true;
	    }
	    return false;
	}

	return super.isPageComplete();
    }

}
