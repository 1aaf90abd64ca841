/*
 * An error-level release problem naming the project, not the document, whose pre-check failed for
 * a cpu.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

public class PrecheckFailed extends DefaultReleaseProblem {

    public PrecheckFailed(FesaDocument document, String cpu) {
        super(Level.ERROR, document, "The pre-check of project " + document.getProjectName() + " for cpu " + cpu + " failed", null);
    }
}
