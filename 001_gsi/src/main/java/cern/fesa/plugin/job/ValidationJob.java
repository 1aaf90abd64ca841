/*
 * Base for jobs that validate each FESA file before acting on it. isValid clears old problem
 * markers and validates with rules chosen by the current release environment. It turns each
 * finding into a marker and answers whether no error was found. invalidDocumentException gives the
 * failure a subclass records for an invalid file, and fesaProjectRule lets a subclass lock only
 * the projects of its files instead of the whole workspace.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.configuration.LabParameters;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.validation.Validator;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.service.ServiceLocator;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A job that validates its FESA files first and puts each error and warning on the file as a problem marker.
 */
public abstract class ValidationJob extends BaseJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidationJob.class);
    /**
     * A single validator instance is shared by every validation job.
     */
    private static final Validator VALIDATOR = new Validator();

    protected ValidationJob(String name, List<IFile> fesaFiles) {
        super(name, fesaFiles);
    }

    /**
     * Validates the document (operationally unless in Development) and marks its problems on the file.
     */
    protected boolean isValid(IFile file, FesaDocument document, IProgressMonitor monitor) throws CoreException {
        try {
            // With the lab flag set, every problem marker in the workspace is cleared, not only
            // this file's, so each validation starts from an empty problems list.
            IResource markedResource = LabParameters.VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS ? ResourcesPlugin.getWorkspace().getRoot() : file;
            markedResource.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
            // Operational rules apply in every environment except the one named exactly
            // Development, unless the lab flag forces them there too.
            boolean operational = LabParameters.VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL
                    || !"Development".equals(ServiceLocator.getService(ReleaseManager.class).getCurrentReleaseEnvironment().getName());
            List<FesaDocumentError> errors = VALIDATOR.validate(document, operational);
            for (FesaDocumentError error : errors) {
                IMarker marker = file.createMarker(IMarker.PROBLEM);
                marker.setAttribute(IMarker.MESSAGE, error.getMessage());
                marker.setAttribute(IMarker.SEVERITY, error.isError() ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING);
                marker.setAttribute(IMarker.LINE_NUMBER, Math.max(error.getLine(), 1));
                if (LabParameters.VALIDATION_RESULTS_ON_FESA_CONSOLE) {
                    LOGGER.info("{}: {}", file.getName(), error);
                }
            }
            // Warnings alone leave the document valid.
            boolean valid = !Validator.containsError(errors);
            if (LabParameters.VALIDATION_RESULTS_ON_FESA_CONSOLE) {
                LOGGER.info("{} is {}", file.getName(), valid ? "valid" : "not valid");
            }
            return valid;
        } finally {
            // Ends the monitor even when a marker or validation call throws.
            monitor.done();
        }
    }

    protected FesaException invalidDocumentException(IFile file) {
        return new FesaException(file.getName() + " is not valid, see its problem markers");
    }

    /**
     * @return A rule on the projects of the FESA files.
     */
    protected ISchedulingRule fesaProjectRule() {
        ISchedulingRule rule = null;
        for (IFile file : fesaFiles) {
            // Combining with null gives the project itself, and the same project can be combined
            // again for each of its files; an empty file list leaves the rule null.
            rule = MultiRule.combine(rule, file.getProject());
        }
        return rule;
    }
}
