package cern.fesa.plugin.editor.internal;

import cern.fesa.control.validation.Validator;
import cern.fesa.model.document.FesaDocument;

/**
 * Helpers of the device instance editors.
 */
public final class DeviceInstanceUtil {

    private DeviceInstanceUtil() {
    }

    /**
     * @return Whether the instance document is valid.
     */
    public static boolean checkDocumentValidity(FesaDocument document) {
        return !Validator.containsError(new Validator().validate(document, false));
    }
}
