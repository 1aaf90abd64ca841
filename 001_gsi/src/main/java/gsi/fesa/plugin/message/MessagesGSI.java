package gsi.fesa.plugin.message;

import java.util.ResourceBundle;

/**
 * Gives the texts of the GSI part of the plug-in.
 */
public final class MessagesGSI {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("gsi.fesa.plugin.message.messages_gsi",
            java.util.Locale.ENGLISH, MessagesGSI.class.getClassLoader());

    private MessagesGSI() {
    }

    public static String get(MessageGSI message) {
        return BUNDLE.getString(message.name());
    }
}
