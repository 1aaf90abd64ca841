/*
 * Bridges log4j to an Eclipse console. The appender gets its layout when created, and initialize
 * creates and registers the console. After that, each logged event is formatted and printed to the
 * console.
 */
package cern.fesa.plugin.view;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * The FESA console: a log4j appender that writes each event to the plug-in's console.
 */
public class ConsoleView extends AppenderSkeleton {

    public static final String CONSOLE_NAME = "FESA Console";

    /**
     * Null until initialize runs, so events logged before that are dropped.
     */
    private MessageConsoleStream stream;

    public ConsoleView() {
        // For example, an INFO event done from logger a.b.ReleaseJob prints INFO, padded to five
        // characters, then ReleaseJob - done and a newline.
        setLayout(new PatternLayout("%-5p %c{1} - %m%n"));
    }

    /**
     * Creates the console and registers it with the console manager.
     */
    public void initialize() {
        MessageConsole console = new MessageConsole(CONSOLE_NAME, null);
        ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
        stream = console.newMessageStream();
    }

    @Override
    protected void append(LoggingEvent event) {
        if (stream != null) {
            stream.print(getLayout().format(event));
        }
    }

    @Override
    public void close() {
        // Only marks the appender closed; the console stream stays open.
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
}
