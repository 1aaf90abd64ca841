package cern.fesa.control.validation;

import cern.fesa.control.validation.internal.FesaGrammarPool;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.util.ArrayList;
import java.util.List;

import javax.xml.validation.Schema;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates documents against the schema of their type; a development framework version is an error in
 * operational validation, else a warning.
 */
public class Validator {

    /**
     * @return The errors and warnings found; empty if the document is valid.
     */
    public List<FesaDocumentError> validate(FesaDocument document, boolean operational) {
        List<FesaDocumentError> errors = new ArrayList<>();
        String name = document.getName();
        // The schema type comes from the extension. For example, a.deploy gives deploy-unit,
        // a.design gives design and a.instance gives instance.
        String type = name.substring(name.lastIndexOf('.') + 1).replace("deploy", "deploy-unit");
        try {
            Schema schema = FesaGrammarPool.getInstance().getSchema(type);
            javax.xml.validation.Validator validator = schema.newValidator();
            validator.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException e) {
                    errors.add(new FesaDocumentError(e.getMessage(), e.getLineNumber(), false));
                }

                @Override
                public void error(SAXParseException e) {
                    errors.add(new FesaDocumentError(e.getMessage(), e.getLineNumber(), true));
                }

                @Override
                public void fatalError(SAXParseException e) {
                    // Fatal errors are recorded exactly like ordinary errors, as blocking entries.
                    error(e);
                }
            });
            validator.validate(new javax.xml.transform.stream.StreamSource(document.getFile()));
        } catch (SAXException | java.io.IOException e) {
            errors.add(new FesaDocumentError(e.getMessage(), 0, true));
        }
        // Schema warnings alone do not stop the version check; any error does.
        if (!containsError(errors)) {
            try {
                Version fesaVersion = document.read().getFesaVersion();
                if (fesaVersion.isDev()) {
                    errors.add(new FesaDocumentError("Framework version " + fesaVersion + " is a development version",
                            0, operational));
                }
            } catch (FesaException e) {
                errors.add(new FesaDocumentError(e.getMessage(), 0, true));
            }
        }
        return errors;
    }

    /**
     * Returns true at the first entry flagged as an error; an empty list or a list of warnings
     * only gives false.
     */
    public static boolean containsError(List<FesaDocumentError> errors) {
        for (FesaDocumentError error : errors) {
            if (error.isError()) {
                return true;
            }
        }
        return false;
    }
}
