/*
 * Attaches a listener to a job so that an error result opens a dialog listing the message of each
 * child status, one per line.
 */
package cern.fesa.plugin.popup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Reports the failures of a job in an error dialog.
 */
public final class ErrorReportDialog {

    private ErrorReportDialog() {
    }

    /**
     * When the job ends with an error, a dialog shows its failures.
     */
    public static void openErrorReportOnFailure(Job job) {
        // Must be called before the job ends, because a listener added later gets no done event
        // for that run.
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                IStatus result = event.getResult();
                // Warning, cancel and OK results show nothing.
                if (result.getSeverity() == IStatus.ERROR) {
                    StringBuilder failures = new StringBuilder(job.getName() + " failed:");
                    // A plain status has no children, so only the header line is shown.
                    for (IStatus failure : result.getChildren()) {
                        failures.append('\n').append(failure.getMessage());
                    }
                    // done runs on the job's thread, so the dialog is opened later on the UI
                    // thread.
                    Display.getDefault().asyncExec(() -> ErrorDialog.openError(Display.getDefault().getActiveShell(),
                            "Error report", failures.toString(), result));
                }
            }
        });
    }
}
