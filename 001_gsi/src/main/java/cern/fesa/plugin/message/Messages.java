/*
 * Looks up texts by enum constant name in one shared bundle, which is English until setLocale
 * replaces it for every caller.
 */
package cern.fesa.plugin.message;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives the plug-in's texts in the chosen locale.
 */
public final class Messages {

    private static final String BUNDLE = "cern.fesa.plugin.message.messages";

    private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, Locale.ENGLISH, Messages.class.getClassLoader());

    private Messages() {
    }

    public static void setLocale(Locale locale) {
        // Reloads the bundle, so calls made afterwards use the new locale.
        bundle = ResourceBundle.getBundle(BUNDLE, locale, Messages.class.getClassLoader());
    }

    public static String get(Message message) {
        // A key that the bundle lacks makes getString throw MissingResourceException.
        return bundle.getString(message.name());
    }

    public static String getError(ErrorMessage message) {
        return bundle.getString(message.name());
    }
}
