package cern.fesa.control.validation;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.exception.FesaException;

/**
 * Makes a document ready for validation. A document that cannot even be read as a FESA entity cannot be fixed.
 */
public class DocumentFixer {

    /**
     * The result of a fix: ok, or the error that prevents it.
     */
    public static class FixResult {
        public final FesaDocumentError error;

        FixResult(FesaDocumentError error) {
            this.error = error;
        }

        public boolean isOk() {
            return error == null;
        }
    }

    public FixResult fix(FesaDocument document) {
        try {
            document.read();
            return new FixResult(null);
        } catch (FesaException e) {
            return new FixResult(new FesaDocumentError(e.getMessage(), 0, true));
        }
    }
}
