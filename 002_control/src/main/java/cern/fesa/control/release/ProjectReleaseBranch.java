/*
 * A warning-level release problem naming the derived branch that the document's project is on.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

public class ProjectReleaseBranch extends DefaultReleaseProblem {

    public ProjectReleaseBranch(FesaDocument document, String branch) {
        super(Level.WARNING, document, "Project " + document.getProjectName() + " is on the derived branch " + branch, null);
    }
}
