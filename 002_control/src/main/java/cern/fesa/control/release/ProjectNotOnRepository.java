package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

/**
 * The project lies outside any working copy of the repository.
 */
public class ProjectNotOnRepository extends DefaultReleaseProblem {

    public ProjectNotOnRepository(FesaDocument document) {
        super(Level.ERROR, document, "Project " + document.getProjectName() + " is not a working copy of the repository", null);
    }
}
