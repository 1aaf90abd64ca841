/*
 * Pushes each design file's device instance configuration to the FEC installation area. For every
 * file it parses the document and checks its validity. For an instantiation document, it builds a
 * source path under the project's src/test/<fec> folder and a target path under a fixed NFS
 * folder. The file is copied only when the target already exists, the FESA version is at least
 * 4.2.0 and the current release environment is Production, inUse or Development. Invalid documents
 * are logged and raise a flag; exceptions go into the failures map. In finally, a set flag
 * schedules a UI task that brings the Problems view forward.
 */
package gsi.fesa.plugin.job;

import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.utils.LabUtils;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.version.Version;
import cern.fesa.plugin.editor.internal.DeviceInstanceUtil;
import cern.fesa.plugin.job.BaseJob;
import cern.fesa.utils.service.ServiceLocator;

import gsi.fesa.plugin.message.MessageGSI;
import gsi.fesa.plugin.message.MessagesGSI;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update FEC configuration for FESA 4.2.0 and higher.
 *
 */
public class UpdateFECConfigurationJob extends BaseJob
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateFECConfigurationJob.class);
    private static final String JOB_NAME = "FESA Update FEC Configuration Job";

    /**
     * Constructor of the class <code>UpdateFECConfigurationJob</code> using the default job name.
     *
     * @param fesaFiles The list of FESA files to update FEC configuration for.
     */
    public UpdateFECConfigurationJob(final List<IFile> fesaFiles)
    {
        this(JOB_NAME, fesaFiles);
    }

    /**
     * Constructor of the class <code>UpdateFECConfigurationJob</code>.
     *
     * @param name The name to give to the job.
     * @param fesaFiles The list of FESA files to update FEC configuration for.
     */
    public UpdateFECConfigurationJob(final String name, final List<IFile> fesaFiles)
    {
        super(name, fesaFiles);
    }

    @Override
    public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException
    {
        // Set only for invalid documents; exceptions recorded in failures do not set it.
        boolean hasErrors = false;
        try
        {
            monitor.beginTask(MessagesGSI.get(MessageGSI.UPDATE_FEC_CONFIGURATION) +  " ...", fesaFiles.size());

            for (IFile f : fesaFiles)
            {
                try
                {
                    FesaDocument d = new FesaDocument(f.getLocationURI());

                	boolean isValid = DeviceInstanceUtil.checkDocumentValidity(d);
                	if(isValid)
                	{
                		LOGGER.info("{} is valid", f.getName());

                		FesaEntity entity = d.read();
                		// Other entity kinds are skipped without a message, but the file is still
                		// refreshed below.
                		if(entity instanceof InstantiationClass)
                		{
                			InstantiationClass instance = (InstantiationClass)entity;
                			String deployUnitName = instance.getDeployUnitName();
                			String fecName = instance.getFecName();

                			LOGGER.info("Release {} of {} to FEC {}.", f.getName(), deployUnitName, fecName);
                			// Example: project path /home/p and FEC fecA give
                			// /home/p/src/test/fecA; if that folder is missing, nothing is copied
                			// and nothing is logged.
                			File fecFolder = new File(d.getProjectPath() + File.separator + "src" + File.separator + "test" + File.separator + fecName);
                			if(fecFolder.exists())
                			{
                				// Create step 1: source file name
                				String from = fecFolder.getAbsolutePath() + File.separator + "DeviceData_" + deployUnitName + ".instance"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                				String installationFolderOnNFS = "/common/export/fesa/local"; //$NON-NLS-1$
                				// Example: FEC fecA and deploy unit DU copy
                				// .../fecA/DeviceData_DU.instance to
                				// /common/export/fesa/local/fecA/DU/DU.instance.
                				String to = installationFolderOnNFS + File.separator + fecFolder.getName();
                                to += File.separator  + deployUnitName;
                				to += File.separator  + deployUnitName + ".instance"; //$NON-NLS-1$

                				File toFile = new File(to);
                				// Only an existing installation is updated; a missing target is
                				// logged as an error but neither sets hasErrors nor adds a
                				// failure.
                				if (toFile.exists())
                				{
                					LOGGER.trace("Copy {} to {}.", from, to);
	                				String state = ServiceLocator.getService(ReleaseManager.class).getCurrentReleaseEnvironment().getName();

	                				// Documents below 4.2.0 are skipped with no copy and no
	                				// message.
	                				if(entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))) //$NON-NLS-1$
	                				{
		                				// A copy failure in Production or inUse propagates to the
		                				// outer catch and lands in failures; any other environment
		                				// name besides Development copies nothing.
		                				if ("Production".equals(state) || "inUse".equals(state) ) //$NON-NLS-1$ //$NON-NLS-2$
		                				{
		                					LOGGER.info("Updating operational FESA software on FEC {}.",fecName);
		                					LabUtils.copyFile(from, to);
		                					LOGGER.info("Please restart FEC {} or deploy-unit {} to benefit from the configuration changes.", fecName, deployUnitName);
		                				}
		                				else if ("Development".equals(state)) //$NON-NLS-1$
		                				{
		                					LOGGER.info("Updating development FESA software on FEC {}.", fecName);
	                					try
	                					{
	    	                					LabUtils.copyFile(from, to);
	    	                					LOGGER.info("Please restart FEC {} or deploy-unit {} to benefit from the configuration changes.", fecName, deployUnitName);
	                					}
	                					catch (Exception e)
	                					{
	                						// In Development a copy failure is only logged, so it
	                						// does not affect the returned status.
	                						LOGGER.error("Copying the instance {} to the initialization directory of FEC {} not possible.\nPlease make sure it exists and is writeable." ,  "DeviceData_" + deployUnitName + ".instance" ,fecName);   //$NON-NLS-1$ //$NON-NLS-2$
	                					}
	                				}
	                				}
                				}
                				else
                				{
                					LOGGER.error("{} does not exist yet. Please perform a release of the deploy-unit to the FEC {}.", installationFolderOnNFS + File.separator + fecFolder.getName() , fecName);
                				}
                			}
                		}
                	}
                	else
                	{
                		LOGGER.error("{} is not valid", f.getName());
                		hasErrors = true;
                	}
                	// DEPTH_ZERO refreshes only this file resource; it runs for valid and invalid
                	// documents but is skipped when an exception occurred earlier.
                	f.refreshLocal(IResource.DEPTH_ZERO, null); // Update model
                }
                catch(Exception e)
                {
                    // Exception are managed through failures map
                    failures.put(f, e);
                }
            }
            return computeReturnStatus();
        }
        finally
        {
        	if(hasErrors)
        	{
        		// The job runs outside the UI thread, so workbench access is queued on the SWT
        		// display thread; the view switch happens after the job returns.
        		Display.getDefault().asyncExec(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				IWorkbenchPage activepage=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        				// findView returns null when the Problems view is not open on the page,
        				// and then nothing is changed.
        				IViewPart pbv=activepage.findView("org.eclipse.ui.views.ProblemView");
        				if(pbv!=null)
        				{
        					activepage.activate(pbv);
        					// Activating the view first makes the Problems list visible;
        					// re-activating the editor returns focus to it.
        					activepage.activate(activepage.getActiveEditor());
        				}
        			}
        		});
        	}

            monitor.done();
        }
    }
}
