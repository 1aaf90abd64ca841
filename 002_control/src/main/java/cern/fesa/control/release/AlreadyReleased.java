package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

/**
 * The document's name and version is already released for the cpu.
 */
public class AlreadyReleased extends DefaultReleaseProblem {

    public AlreadyReleased(FesaDocument document, String cpu) {
        super(Level.ERROR, document, "Document " + document.getName() + " is already released for cpu " + cpu, null);
    }
}
