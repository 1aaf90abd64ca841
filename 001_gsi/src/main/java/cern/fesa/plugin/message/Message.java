package cern.fesa.plugin.message;

/**
 * Texts of the plug-in, one key per constant in <code>messages.properties</code>.
 */
public enum Message {
    BROWSE,
    DB_CHECK_PROCESS,
    LAUNCH_NAVIGATOR_PROCESS
}
