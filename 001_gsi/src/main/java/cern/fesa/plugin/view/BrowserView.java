package cern.fesa.plugin.view;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-in's browser view; it shows no page until one is opened.
 */
public class BrowserView {

    private static final Logger LOGGER = LoggerFactory.getLogger(BrowserView.class);

    public void init() {
        LOGGER.debug("Browser view initialized");
    }
}
