package cern.fesa.plugin.job;

import cern.fesa.plugin.core.Activator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A workspace job on FESA files; the failure of each file is kept and makes the job's result.
 */
public abstract class BaseJob extends WorkspaceJob {

    protected final List<IFile> fesaFiles;
    protected final Map<IFile, Exception> failures = new LinkedHashMap<>();

    protected BaseJob(String name, List<IFile> fesaFiles) {
        super(name);
        this.fesaFiles = fesaFiles;
        setUser(true);
        setRule(createJobRule());
    }

    /**
     * @return The scheduling rule of the job: the whole workspace unless a job needs less.
     */
    protected ISchedulingRule createJobRule() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    /**
     * @return OK without failures, otherwise an error holding each file's failure.
     */
    protected IStatus computeReturnStatus() {
        if (failures.isEmpty()) {
            return Status.OK_STATUS;
        }
        MultiStatus status = new MultiStatus(Activator.PLUGIN_ID, IStatus.ERROR, getName() + " failed", null);
        for (Map.Entry<IFile, Exception> failure : failures.entrySet()) {
            status.add(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
                    failure.getKey().getName() + ": " + failure.getValue().getMessage(), failure.getValue()));
        }
        return status;
    }
}
