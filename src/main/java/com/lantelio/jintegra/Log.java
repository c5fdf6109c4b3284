/*
 * Writes runtime messages to a settable PrintStream, standard error by default. Tracing calls
 * reach log with a level from 1 to 3 and print only when that level is at most the current level.
 * The current level is 3 when logging is enabled and 0 otherwise. Error and warning calls go
 * through logError, which skips that check.
 */
package com.lantelio.jintegra;

import java.io.PrintStream;

/**
 * The runtime's log. Levels 1 to 3 are ever more detailed tracing, written
 * only when logging is enabled; errors and warnings are always written.
 */
final class Log {

    static PrintStream out = System.err;

    /**
     * Set once when the class initializes; assigning it later changes what gets printed.
     */
    static int level = PlatformFlags.isLoggingEnabled() ? 3 : 0;

    private Log() {
    }

    static void log(int messageLevel, String message) {
        // With level 0 nothing traced is printed, since every tracing level used here is at least
        // 1.
        if (messageLevel <= level) {
            out.println(message);
        }
    }

    static void log(String message) {
        log(1, message);
    }

    static void logError(String message) {
        out.println(message);
    }

    static void error(String message) {
        logError(message);
    }

    static void warn(String message) {
        logError(message);
    }

    static void warning(String message) {
        logError(message);
    }

    static void info(String message) {
        log(1, message);
    }

    static void logInfo(String message) {
        log(1, message);
    }

    static void debug(String message) {
        log(2, message);
    }

    static void trace(String message) {
        log(3, message);
    }

    static void printStackTrace(Throwable t) {
        t.printStackTrace(out);
    }

    static void flush() {
        out.flush();
    }
}
