package cern.fesa.utils.service;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Gives the services (Spring beans) of the FESA tools. The beans come from the plug-in's bean file when it is on the
 * class path, otherwise from the control library's one; their settings come from <code>fesa.properties</code>, each
 * overridable by a system property of the same name.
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
