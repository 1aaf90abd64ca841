/*
 * An error-level release problem saying the document is already released for a cpu.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

public class AlreadyReleased extends DefaultReleaseProblem {

    public AlreadyReleased(FesaDocument document, String cpu) {
        super(Level.ERROR, document, "Document " + document.getName() + " is already released for cpu " + cpu, null);
    }
}
