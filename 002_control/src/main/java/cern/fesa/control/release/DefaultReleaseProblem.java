/*
 * Immutable release problem; the specific problem classes fix its level and message through the
 * constructor, and cause may be null.
 */
package cern.fesa.control.release;

import cern.fesa.model.document.FesaDocument;

/**
 * A release problem with its level, document, message and the exception that caused it, if any.
 */
public class DefaultReleaseProblem implements ReleaseProblem {

    private final Level level;
    private final FesaDocument document;
    private final String message;
    private final Throwable cause;

    public DefaultReleaseProblem(Level level, FesaDocument document, String message, Throwable cause) {
        this.level = level;
        this.document = document;
        this.message = message;
        this.cause = cause;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public FesaDocument getDocument() {
        return document;
    }

    @Override
    public String getMessage() {
        // The cause's message follows a colon, e.g. "Could not release" with cause message "disk
        // full" gives "Could not release: disk full".
        return cause == null ? message : message + ": " + cause.getMessage();
    }

    @Override
    public String toString() {
        return level + ": " + getMessage();
    }
}
