// Stand-in for the user: runs the Eclipse workbench, its Preferences dialog and the plug-in's commands on files.
package fesa.host;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.commands.*;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.console.*;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.framework.*;

public class Host {
    static Display display = PlatformUI.createDisplay();
    static Shell workbench;

    /**
     * The application context registered here answers only getArguments, with an empty argument
     * array, and null for every other method, unlike the context that Eclipse's application
     * container provides.
     */
    public static void run(Bundle plugin, List<List<String>> commands, List<String> actions) {
        // as Eclipse's application container would
        FrameworkUtil.getBundle(Host.class).getBundleContext().registerService(IApplicationContext.class, (IApplicationContext) Proxy.newProxyInstance(
                Host.class.getClassLoader(), new Class<?>[] { IApplicationContext.class },
                (proxy, method, args) -> method.getName().equals("getArguments") ? Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]) : null), null);
        PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
            @Override
            public String getInitialWindowPerspectiveId() {
                return null;
            }

            @Override
            public void postStartup() {
                display.asyncExec(() -> runCommands(plugin, commands, actions));
            }
        });
        display.dispose();
    }

    static void runCommands(Bundle plugin, List<List<String>> commands, List<String> actions) {
        workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        new Driver(actions);
        try {
            plugin.start();
            System.out.println("[host] plug-in " + plugin.getSymbolicName() + " started");
        } catch (Throwable t) {
            log("plug-in failed to start", t);
        }
        for (List<String> command : commands) {
            waitForJobs();
            if (command.equals(List.of("preferences"))) {
                openPreferences();
            } else if (command.get(0).equals("run") && command.size() > 1) {
                runCommand(command.get(1), command.subList(2, command.size()));
            } else {
                System.out.println("[host] unknown command: " + command);
            }
        }
        waitForJobs();
        try {
            ResourcesPlugin.getWorkspace().save(true, null);
        } catch (Exception e) {
            log("saving the workspace failed", e);
        }
        for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
            if (console instanceof TextConsole text) {
                String document = text.getDocument().get();
                System.out.println("=== console: " + text.getName() + " ===");
                System.out.print(document.isEmpty() || document.endsWith("\n") ? document : document + "\n");
            }
        }
        System.out.println("=== end of consoles ===");
        PlatformUI.getWorkbench().close();
    }

    static void openPreferences() {
        System.out.println("[host] preferences");
        String[] pages = extensions("org.eclipse.ui.preferencePages").map(e -> e.getAttribute("id")).toArray(String[]::new);
        int rc = PreferencesUtil.createPreferenceDialogOn(workbench, pages[0], pages, null).open();
        workbench.forceActive();
        waitForJobs();
        System.out.println("[host] preferences closed with " + (rc == Window.OK ? "OK" : "Cancel"));
    }

    static void runCommand(String commandId, List<String> files) {
        System.out.println("[host] run " + commandId + " " + files);
        try {
            List<IFile> selection = new ArrayList<>();
            for (String file : files) selection.add(toIFile(new File(file).getCanonicalPath()));
            // The last handler declared for the command is taken, and its activeWhen and
            // enabledWhen conditions are never evaluated, unlike the workbench's handler service,
            // which picks the active handler by those conditions.
            IHandler handler = (IHandler) extensions("org.eclipse.ui.handlers").filter(e -> commandId.equals(e.getAttribute("commandId")))
                    .reduce((first, last) -> last).orElseThrow(() -> new Exception("no handler in plugin.xml"))
                    .createExecutableExtension("class");
            StructuredSelection sel = new StructuredSelection(selection);
            EvaluationContext context = new EvaluationContext(null, sel);
            context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, sel);
            context.addVariable(ISources.ACTIVE_SHELL_NAME, workbench);
            // The command comes from a fresh CommandManager, so it is undefined, unlike the
            // defined command that the workbench passes, and the context holds only the selection
            // and the active shell.
            handler.execute(new ExecutionEvent(new CommandManager().getCommand(commandId), Map.of(), null, context));
        } catch (Throwable t) {
            log("command " + commandId + " failed", t);
        }
    }

    // the project is the folder holding the src folder, linked if outside the workspace
    static IFile toIFile(String path) throws Exception {
        File dir = path.contains("/src/") ? new File(path.substring(0, path.lastIndexOf("/src/"))) : new File(path).getParentFile();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(dir.getName());
        IProjectDescription description = root.getWorkspace().newProjectDescription(dir.getName());
        if (!dir.getParentFile().equals(root.getLocation().toFile().getCanonicalFile())) description.setLocation(IPath.fromFile(dir));
        if (project.exists() && !IPath.fromFile(dir).equals(project.getLocation())) project.delete(false, true, null);
        if (!project.exists()) project.create(description, null);
        project.open(null);
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        return project.getFile(path.substring(dir.getPath().length() + 1));
    }

    static Stream<IConfigurationElement> extensions(String point) {
        // Only pages and handlers contributed by fesa.plugin.ui are kept, so the Preferences
        // dialog lists those pages alone, unlike Eclipse's dialog, which lists all contributed
        // pages.
        return Stream.of(Platform.getExtensionRegistry().getConfigurationElementsFor(point))
                .filter(e -> e.getContributor().getName().equals("fesa.plugin.ui"));
    }

    // runs the event loop until no job ran for 0.5 s (10 min at most)
    static void waitForJobs() {
        long end = System.currentTimeMillis() + 600_000;
        for (int idle = 0; idle < 50; ) {
            if (System.currentTimeMillis() > end) {
                System.out.println("[host] jobs still running after 600 s");
                return;
            }
            try {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                    idle = Job.getJobManager().isIdle() ? idle + 1 : 0;
                }
            } catch (Throwable t) {
                log("error in a display event", t);
            }
        }
    }

    static void log(String what, Throwable t) {
        for (String prefix = "[host] " + what + ": "; t != null; t = t.getCause(), prefix = "[host]   caused by: ") {
            System.out.println(prefix + t);
        }
    }
}
