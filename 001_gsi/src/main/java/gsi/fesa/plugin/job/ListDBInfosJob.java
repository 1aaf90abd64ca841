/*
 * For each listed design file, parses it into a FesaDocument, validates it, and, if valid, asks
 * the lab database manager service to list the FESA designs held in the database for it. An
 * invalid file or any exception is recorded in the failures map against that file, and the loop
 * moves on to the next file. After the loop, the job status is computed from those recorded
 * failures, and the progress monitor is closed in all cases.
 */
package gsi.fesa.plugin.job;

import cern.fesa.control.database.LabDataBaseManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.plugin.job.ValidationJob;
import cern.fesa.plugin.message.Message;
import cern.fesa.plugin.message.Messages;
import cern.fesa.utils.service.ServiceLocator;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the given FESA XML design documents and lists the FESA designs found in the database for each valid one.
 *
 */
public class ListDBInfosJob extends ValidationJob
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ListDBInfosJob.class);
    private static String JOB_NAME = "FESA check database job"; //$NON-NLS-1$;

    /**
     * Constructor of the class <code>ListDBInfosJob</code>.
     *
     * @param fesaFiles The FESA files to check.
     */
    public ListDBInfosJob(final List<IFile> fesaFiles)
    {
        super(JOB_NAME, fesaFiles);
    }



    @Override
    public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException
    {
        try
        {
            final String message = Messages.get(Message.DB_CHECK_PROCESS);

            // Reserves two units of work per file; the loop itself reports one unit per file after
            // each attempt.
            monitor.beginTask(message, fesaFiles.size() * 2);

            for (IFile f : fesaFiles)
            {
                try
                {
                    FesaDocument d = new FesaDocument(f.getLocationURI());
                    // Validation gets a SubMonitor with 100 ticks that wraps the same job monitor.
                    if(isValid(f,d, SubMonitor.convert(monitor, message, 100)))
                    {
                        monitor.subTask(message + " " + f.getName());
                        // The service is looked up again for every valid file.
                        ServiceLocator.getService(LabDataBaseManager.class).listFESADesignsinDB(d);
                    }
                    else
                    {
                        // Invalid documents become failure entries rather than exceptions, so the
                        // remaining files are still processed.
                        failures.put(f, invalidDocumentException(f));
                    }
                }
                catch(Exception e)
                {
                    // Exception are managed through failures map
                    failures.put(f, e);
                }
                // Reached after success, invalidity or a caught exception alike.
                monitor.worked(1);
            }
            return computeReturnStatus();
        }
        finally
        {
            // Closing the monitor in finally keeps it balanced even if beginTask or
            // computeReturnStatus throws.
            monitor.done();
        }
    }
}
