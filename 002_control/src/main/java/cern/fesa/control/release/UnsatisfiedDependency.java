/*
 * Reports as an ERROR that a class the document uses is neither in the release nor released; a
 * null cpu leaves the cpu suffix out of the message.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.header.DesignClassHeader;

public class UnsatisfiedDependency extends DefaultReleaseProblem {

    public UnsatisfiedDependency(FesaDocument document, DesignClassHeader dependency, String cpu) {
        super(Level.ERROR, document, "Class " + dependency.getName() + " version " + dependency.getVersion() + " used by " + document.getName()
                + " is neither in the release nor released" + (cpu == null ? "" : " for cpu " + cpu), null);
    }
}
