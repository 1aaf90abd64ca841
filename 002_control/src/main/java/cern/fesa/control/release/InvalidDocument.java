/*
 * An error-level release problem saying the document is not valid, without a cause.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

public class InvalidDocument extends DefaultReleaseProblem {

    public InvalidDocument(FesaDocument document) {
        super(Level.ERROR, document, "Document " + document.getName() + " is not valid", null);
    }
}
