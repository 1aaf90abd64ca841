package cern.fesa.plugin.extensions;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

/**
 * The lab's part of the release wizard.
 */
public interface ReleaseWizardExtension {

    /**
     * @return The warnings about releasing the document that the user must confirm; empty or null if there are none.
     */
    String[] getLabSpecificCriticalWarnings(FesaDocument document) throws FesaException;
}
