/*
 * Mutable static switches and install settings shared by all code in the process; the private
 * constructor prevents instances, so values change only by direct assignment.
 */
package cern.fesa.control.configuration;

/**
 * The lab's options of the FESA tools, set from the plug-in's Expert preferences.
 */
public final class LabParameters {

    public static boolean DONT_CHECK_REPOSITORY;
    public static boolean DONT_GENERATE_SOURCES;
    public static boolean DONT_COMPILE_SOURCES;
    public static boolean USE_RT_FUNCTIONALITY_ON_FEC;
    public static boolean EXPORT_TO_DATABASE;
    /**
     * The group in this default is literal text, so changing INSTALL_GROUP alone leaves the
     * command as it is.
     */
    public static String INSTALL_COMMAND = "install -m 664 -g fesa";
    public static String INSTALL_GROUP = "fesa";
    public static boolean ALLOW_INVALID_CLASS_TEMPLATES;
    public static boolean FORMAT_DESIGN_DOCUMENTS_ON_SAVE;
    public static boolean VALIDATION_DEVELOPMENT_LIKE_OPERATIONAL;
    public static boolean VALIDATION_EMPTY_ECLIPSE_PROBLEMS_LISTS;
    public static boolean VALIDATION_RESULTS_ON_FESA_CONSOLE;

    private LabParameters() {
    }
}
