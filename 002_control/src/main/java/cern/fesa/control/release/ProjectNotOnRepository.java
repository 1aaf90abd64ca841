/*
 * An error-level release problem saying the document's project is not a working copy of the
 * repository.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

public class ProjectNotOnRepository extends DefaultReleaseProblem {

    public ProjectNotOnRepository(FesaDocument document) {
        super(Level.ERROR, document, "Project " + document.getProjectName() + " is not a working copy of the repository", null);
    }
}
