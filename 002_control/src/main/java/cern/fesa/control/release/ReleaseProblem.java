package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

/**
 * A problem found before a release. Only problems of level ERROR make the release impossible.
 */
public interface ReleaseProblem {

    enum Level {
        INFO, WARNING, ERROR
    }

    Level getLevel();

    /**
     * @return The document the problem is about, or null if it is about the whole release.
     */
    FesaDocument getDocument();

    String getMessage();
}
