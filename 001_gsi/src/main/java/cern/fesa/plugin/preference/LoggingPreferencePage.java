package cern.fesa.plugin.preference;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The logging preferences: the log level (<code>fesaLog.level</code>, a log4j level as int) and the folder of the log
 * file (<code>fesaLog.directory</code>).
 */
public final class LoggingPreferencePage {

    public static final String DEFAULT_LOG_DIRECTORY = System.getProperty("user.home") + File.separator + ".fesa-log";

    private static final String LOG_FILE_APPENDER = "fesaLogFile";

    private LoggingPreferencePage() {
    }

    /**
     * @return That level, INFO if the int is no level.
     */
    public static Level getLevel(int level) {
        return Level.toLevel(level, Level.INFO);
    }

    /**
     * Makes the root logger write its log file <code>fesa.log</code> in the given folder.
     */
    public static void configureLogDirectory(Logger root, File directory) throws IOException {
        directory.mkdirs();
        root.removeAppender(LOG_FILE_APPENDER);
        FileAppender appender = new FileAppender(new PatternLayout("%d %-5p %c{1} - %m%n"),
                new File(directory, "fesa.log").getPath());
        appender.setName(LOG_FILE_APPENDER);
        root.addAppender(appender);
    }
}
