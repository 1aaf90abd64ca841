package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

/**
 * The repository already has the release tag of the document's version; the release is made from it.
 */
public class TagAlreadyExists extends DefaultReleaseProblem {

    public TagAlreadyExists(FesaDocument document, String version) {
        super(Level.WARNING, document, "The repository already has a tag for " + document.getName() + " version " + version, null);
    }
}
