package com.ixletia.environment;

/**
 * Logging bridge to C++
 *
 */
public final class Logger {

    /**
     * Log with trace level
     */
    public native static void trace(final String msg);

    /**
     * Log with debug level
     */
    public native static void debug(final String msg);

    /**
     * Log with info level
     */
    public native static void info(final String msg);

    /**
     * Log with warn level
     */
    public native static void warn(final String msg);

    /**
     * Log with error level
     */
    public native static void error(final String msg);

    /**
     * Log with fatal level
     */
    public native static void fatal(final String msg);
}
