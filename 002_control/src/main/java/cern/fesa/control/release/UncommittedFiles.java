/*
 * Reports as an ERROR, which makes the release impossible, that the document's project has local
 * changes not yet committed, listing those files.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

import java.util.List;

public class UncommittedFiles extends DefaultReleaseProblem {

    public UncommittedFiles(FesaDocument document, List<String> files) {
        super(Level.ERROR, document, "Local changes of project " + document.getProjectName() + " are not committed on the repository: " + files, null);
    }
}
