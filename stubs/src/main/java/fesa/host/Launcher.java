// Stand-in for the Eclipse launcher: starts Equinox, the Eclipse bundles, fesa.host (this jar) and the plug-in.
package fesa.host;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.*;
import org.osgi.framework.launch.Framework;

/**
 * Boots an Equinox framework with storage in a temporary directory, installs every jar in the
 * sibling bundles folder plus this jar and the plug-in, starts all non-fragment bundles except the
 * plug-in, then passes the parsed commands and actions to fesa.host.Host.run.
 */
public class Launcher {
    // --workspace DIR [--settings DIR] [--plugin JAR] [-Dk=v] [--do ACTION]... [preferences | run COMMAND FILE...]...
    public static void main(String[] args) throws Exception {
        File hostJar = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File bundles = new File(hostJar.getParentFile(), "bundles");
        File plugin = new File(bundles, "../../../001_gsi/target/fesa-plugin-ui-1.0.0-SNAPSHOT.jar");
        Path config = Files.createTempDirectory("fesa-host-config");
        Map<String, String> properties = new HashMap<>(Map.of(Constants.FRAMEWORK_STORAGE, config.toString(),
                "osgi.instance.area", config.resolve("workspace").toUri().toString(),
                "osgi.user.area", config.resolve("user").toUri().toString(),
                "osgi.install.area", bundles.toURI().toString(),
                "eclipse.consoleLog", "true",
                "osgi.compatibility.bootdelegation", "true"));
        List<String> actions = new ArrayList<>();
        List<List<String>> commands = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            switch (args[i]) {
                // The Eclipse launcher sets the workspace with -data; this stub takes --workspace
                // instead.
                case "--workspace" -> properties.put("osgi.instance.area", new File(args[++i]).toURI().toString());
                case "--settings" -> System.setProperty("fesa.root", new File(args[++i]).getAbsolutePath());
                case "--plugin" -> plugin = new File(args[++i]);
                case "--do" -> actions.add(args[++i]);
                default -> {
                    if (args[i].startsWith("-D") && eq > 0) {
                        System.setProperty(args[i].substring(2, eq), args[i].substring(eq + 1));
                    } else if (args[i].equals("preferences") || args[i].equals("run") || commands.isEmpty()) {
                        commands.add(new ArrayList<>(List.of(args[i])));
                    } else {
                        commands.get(commands.size() - 1).add(args[i]);
                    }
                }
            }
        }
        int rc = 1;
        try {
            Framework framework = new EquinoxFactory().newFramework(properties);
            framework.start();
            BundleContext context = framework.getBundleContext();
            for (File jar : bundles.listFiles()) context.installBundle("reference:" + jar.toURI());
            Bundle host = context.installBundle("reference:" + hostJar.toURI());
            if (!plugin.isFile()) throw new FileNotFoundException("no plug-in bundle at " + plugin.getCanonicalPath());
            Bundle fesa = context.installBundle("reference:" + plugin.getCanonicalFile().toURI());
            for (Bundle b : context.getBundles()) {
                if (b != fesa && b.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                    try {
                        b.start(Bundle.START_ACTIVATION_POLICY);
                    } catch (BundleException e) {
                        System.out.println("[host] start failed " + b.getSymbolicName() + ": " + e);
                    }
                }
            }
            // on the main thread, for SWT
            host.loadClass("fesa.host.Host").getMethod("run", Bundle.class, List.class, List.class).invoke(null, fesa, commands, actions);
            framework.stop();
            framework.waitForStop(30000);
            rc = 0;
        } catch (Throwable t) {
            System.out.print("[host] failed: ");
            t.printStackTrace(System.out);
        } finally {
            Files.walk(config).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        System.exit(rc);
    }
}
