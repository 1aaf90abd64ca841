/*
 * A warning-level release problem: the document uses a class version other than the local
 * project's; the message names both versions.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.version.Version;

public class LocalClassVersionNotUsed extends DefaultReleaseProblem {

    public LocalClassVersionNotUsed(FesaDocument document, String className, Version usedVersion, Version localVersion) {
        super(Level.WARNING, document, "Document " + document.getName() + " uses class " + className + " version " + usedVersion
                + " while the local project has version " + localVersion, null);
    }
}
