package cern.fesa.model.document;

/**
 * An error or a warning found in a FESA document, with its line (0 if unknown).
 */
public class FesaDocumentError {

    private final String message;
    private final int line;
    private final boolean error;

    public FesaDocumentError(String message, int line, boolean error) {
        this.message = message;
        this.line = line;
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public int getLine() {
        return line;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return (error ? "Error" : "Warning") + (line > 0 ? " line " + line : "") + ": " + message;
    }
}
