package cern.fesa.utils.service;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Gives the Spring beans: of the plug-in's bean file if present, else the library's; settings from
 * <code>fesa.properties</code>, overridable by system properties.
 */
public final class ServiceLocator {

    private static final String PLUGIN_BEANS = "fesa-plugin-beans.xml";
    private static final String CONTROL_BEANS = "fesa-control-beans.xml";

    private static ClassPathXmlApplicationContext context;

    private ServiceLocator() {
    }

    public static synchronized <T> T getService(Class<T> type) {
        if (context == null) {
            ClassLoader loader = ServiceLocator.class.getClassLoader();
            ClassPathXmlApplicationContext newContext = new ClassPathXmlApplicationContext(
                    new String[] { loader.getResource(PLUGIN_BEANS) != null ? PLUGIN_BEANS : CONTROL_BEANS }, false);
            newContext.setClassLoader(loader);
            newContext.refresh();
            context = newContext;
        }
        return context.getBean(type);
    }
}
