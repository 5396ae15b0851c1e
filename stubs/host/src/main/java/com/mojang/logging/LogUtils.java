// Stand-in for Mojang's LogUtils (com.mojang.logging): hands out SLF4J loggers that print to the console.
package com.mojang.logging;

import java.io.PrintStream;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public final class LogUtils {
    private LogUtils() {}

    /** A logger named after the calling class; DEBUG and TRACE only with -Dstandin.log.debug=true. */
    public static Logger getLogger() {
        // Names the logger by the caller's simple class name; Mojang's LogUtils gets it from
        // SLF4J's LoggerFactory, named by the full class name.
        return new ConsoleLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getSimpleName());
    }

    private static final class ConsoleLogger extends LegacyAbstractLogger {
        private static final boolean DEBUG = Boolean.getBoolean("standin.log.debug");
        ConsoleLogger(String name) { this.name = name; }
        public boolean isTraceEnabled() { return DEBUG; }
        public boolean isDebugEnabled() { return DEBUG; }
        public boolean isInfoEnabled() { return true; }
        public boolean isWarnEnabled() { return true; }
        public boolean isErrorEnabled() { return true; }
        @Override protected String getFullyQualifiedCallerName() { return null; }
        @Override protected void handleNormalizedLoggingCall(Level level, Marker marker, String msg, Object[] args, Throwable t) {
            if (!DEBUG && level.toInt() < Level.INFO.toInt()) return;
            PrintStream out = level.toInt() >= Level.WARN.toInt() ? System.err : System.out;
            out.println("[" + LocalTime.now().truncatedTo(ChronoUnit.SECONDS) + "] [" + level + "] [" + name + "]: " + MessageFormatter.basicArrayFormat(msg, args));
            if (t != null) t.printStackTrace(out);
        }
    }
}
