/*
 * Warns, without blocking the release, that the repository already holds a tag for this document
 * at that version.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

public class TagAlreadyExists extends DefaultReleaseProblem {

    public TagAlreadyExists(FesaDocument document, String version) {
        super(Level.WARNING, document, "The repository already has a tag for " + document.getName() + " version " + version, null);
    }
}
