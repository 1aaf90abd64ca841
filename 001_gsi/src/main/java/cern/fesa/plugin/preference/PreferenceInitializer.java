/*
 * Gives the log-folder preference its default, the .fesa-log folder in the user's home; the log
 * level gets no default here.
 */
package cern.fesa.plugin.preference;

import cern.fesa.plugin.core.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Sets the default values of the plug-in's preferences.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        Activator.getDefault().getPreferenceStore().setDefault("fesaLog.directory", LoggingPreferencePage.DEFAULT_LOG_DIRECTORY);
    }
}
