/*
 * Background job that, for each given file, validates it as a FESA document and then prepares the
 * FESA Explorer for it. After that it asks the user on the UI thread whether to copy the deploy
 * unit's zip to the web server. It then optionally releases and launches the Explorer, depending
 * on the two flags. Per-file errors go into the inherited `failures` map, and
 * `computeReturnStatus` turns that map into the job result. The job runs under the FESA project
 * scheduling rule.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.navigator.NavigatorManager;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.plugin.core.PluginUtils;
import cern.fesa.plugin.message.Message;
import cern.fesa.plugin.message.Messages;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigatorJob extends ValidationJob {

  private static final Logger LOGGER = LoggerFactory.getLogger(NavigatorJob.class);

  private static final String JOB_NAME = "FESA Explorer job";

  /**
   * Looked up once when the class loads and shared by all jobs.
   */
  private static final NavigatorManager NAVIGATOR_MANAGER = ServiceLocator.getService(NavigatorManager.class);
  private static final ReleaseManager RELEASE_MANAGER = ServiceLocator.getService(ReleaseManager.class);

  private final boolean launch, release;

  /**
   * Defaults to launching the Explorer without releasing it.
   */
  public NavigatorJob(List<IFile> instances) {
    this(instances, true, false);
  }

  public NavigatorJob(List<IFile> instances, boolean launch, boolean release) {
    super(JOB_NAME, instances);
    this.launch = launch;
    this.release = release;
  }

  @Override
  public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
    try {
      String message =  Messages.get(Message.LAUNCH_NAVIGATOR_PROCESS);
      // Two work units per file: one consumed by validation through the sub-monitor and one by
      // `worked(1)`; for example, 3 files give 6 units.
      monitor.beginTask(message, fesaFiles.size() * 2);
      for (IFile f : fesaFiles) {
        try {
          FesaDocument d = new FesaDocument(f.getLocation().toFile());

          if (isValid(f, d, new SubProgressMonitor(monitor, 1))) {
            monitor.subTask(message + " " + f.getName());

            NAVIGATOR_MANAGER.prepare(d);

            LOGGER.info("FESA Explorer updated for {}", f.getName());

            // The dialog is posted without waiting for the answer, so the release and launch steps
            // below may run before the user replies.
            Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                Shell shell = PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
                MessageBox confirmationDialog = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                confirmationDialog.setText("?");
                confirmationDialog.setMessage("Do you want to update the web server for " + d.getName() + "?");
                int result = confirmationDialog.open();
                if(result == SWT.YES) {
                  ReleaseManager releaseManager = ServiceLocator.getService(ReleaseManager.class);
                  FesaDocument deployUnit = PluginUtils.getDeployUnitForInstance(d);
                  File fecDir = PluginUtils.getFECDirectoryForInstance(d);
                  try {
                    // On YES, copies the deploy unit's zip for the instance's FEC directory to a
                    // fixed path; failures are only logged and never reach `failures`.
                    releaseManager.copyDeployUnitFEXzipFile(deployUnit, fecDir, "/common/usr/fesa/htdocs/fex");
                  } catch (Exception e) {
                    LOGGER.error(e.getMessage());
                  }
                }
              }
            });

            if (release) {
              RELEASE_MANAGER.releaseNavigator(d);
              LOGGER.info("FESA Explorer released for {}", f.getName());
            }
            if (launch) {
              NAVIGATOR_MANAGER.launch(d);
              LOGGER.info("FESA Explorer launched for {}", f.getName());
            }
          }
          else {
            // Invalid documents are recorded as failures and get no Explorer actions.
            failures.put(f, invalidDocumentException(f));
          }
        }
        catch (Exception e) {
          // Any exception is recorded per file and the loop continues with the next file.
          failures.put(f, e);
        }
        // Called on every iteration, including failures, so the total always reaches two units per
        // file.
        monitor.worked(1);
      }
      return computeReturnStatus();
    } finally {
      // Ends the monitor even if `computeReturnStatus` throws.
      monitor.done();
    }
  }

  @Override
  protected ISchedulingRule createJobRule() {
    return fesaProjectRule();
  }

}
