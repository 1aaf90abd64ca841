package cern.fesa.plugin.message;

/**
 * Error texts of the plug-in, one key per constant in <code>messages.properties</code>.
 */
public enum ErrorMessage {
    CLASS_VERSION_EXISTS
}
