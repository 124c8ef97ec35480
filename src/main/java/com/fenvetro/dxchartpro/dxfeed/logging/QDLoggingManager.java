package com.fenvetro.dxchartpro.dxfeed.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.LogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Unsafe;

/**
 * The class could be used to set up extended QD logging.
 * <p>
 * Note to prevent extended logging for QD to be turned on by a JVM system properties you should define system property
 * "com.fenvetro.qd.extended.logging.enabled", as "false"
 */
public class QDLoggingManager {
    private static final Logger log = LoggerFactory.getLogger(QDLoggingManager.class);

    /**
     * "com.fenvetro.QD" The QD logger class full name.
     */
    private static final String QD_LOGGER_NAME = "com.fenvetro.QD";

    /**
     * "com.fenvetro.qd" The QD package name.
     */
    private static final String QD_PACKAGE_NAME = "com.fenvetro.qd";

    /**
     * Private constructor to prevent explicit instantiation except inside of a nested
     * {@code QDLoggingManager.Singleton}
     */
    private QDLoggingManager() {}

    /**
     * Holder of a lazily instantiated and thread-safe singleton instance of
     * {@code QDLoggingManager}.
     */
    private static class Singleton {
        private static final QDLoggingManager INSTANCE = new QDLoggingManager();
    }

    /**
     * Lazily instantiate and thread-safe getting of {@code QDLoggingManager} singleton instance.
     *
     * @return a singleton instance of {@code QDLoggingManager}
     */
    public static QDLoggingManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Read once at class load; changing the property afterwards has no effect.
     */
    private static final boolean IS_QD_EXTENDED_LOGGING_ENABLED =
            Boolean.parseBoolean(System.getProperty("com.fenvetro.qd.extended.logging.enabled", "false"));

    /**
     * Guards setupQDLogging so the steps run at most once, even with concurrent callers; a
     * disabled first call still consumes the single run.
     */
    private final AtomicBoolean isExecuted = new AtomicBoolean(false);

    /**
     * Patches the static field {@code com.fenvetro.logging.Logging.FINEST_INT} on low level through
     * {@link Unsafe}.
     *
     * @param newValue the new value for patched field to be set to
     *
     * @throws NoSuchFieldException   if could not find field
     * @throws IllegalAccessException if got that the internal Java security blocked the access to fields of the class
     *                                {@code java.lang.reflect.Field}.
     * @throws ClassNotFoundException if could not find class {@code com.fenvetro.logging.Logging}
     *
     * @see java.lang.reflect.Field
     */
    static void adjustFinestLogLevel(int newValue)
            throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        // Unsafe writes the int directly into the static field's storage, so the change applies
        // even when the field is final and plain reflection would reject the write.
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);

        Class<?> clazz = Class.forName("com.fenvetro.logging.Logging");
        Field ourField = clazz.getDeclaredField("FINEST_INT");
        Object staticFieldBase = unsafe.staticFieldBase(ourField);
        long staticFieldOffset = unsafe.staticFieldOffset(ourField);
        unsafe.putInt(staticFieldBase, staticFieldOffset, newValue);
    }

    private static void safelyAdjustFinestLogLevel() {
        try {
            // One below JUL FINEST, so the patched threshold sits beneath every FINEST record;
            // failures are only logged so the remaining setup steps still run.
            adjustFinestLogLevel(Level.FINEST.intValue() - 1);
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
            log.warn("Error when trying to patch a com.fenvetro.logging.Logging.FINEST_INT constant.", e);
        }
    }

    /**
     * Attaches logback file appenders to a JUL logger implementation.
     */
    private static void attachLogbackFileAppendersToJulLogger(java.util.logging.Logger julLogger) {

        // Only FileAppender instances of the logback root logger are bridged; console and other
        // appenders get no JUL handler.
        Iterator<Appender<ILoggingEvent>> appenderIterator = getRootLogbacklogger().iteratorForAppenders();
        while (appenderIterator.hasNext()) {
            Appender<ILoggingEvent> appender = appenderIterator.next();
            if (appender instanceof FileAppender) {
                FileAppender<ILoggingEvent> fileAppender = (FileAppender<ILoggingEvent>) appender;
                // Each call adds new handlers; calling this twice would write every JUL record
                // twice per file.
                julLogger.addHandler(new JulFileHandlerToLogbackRedirector(fileAppender));
            }
        }
    }

    private static java.util.logging.Logger getJulRootLogger() {
        return LogManager.getLogManager().getLogger("");
    }

    private static ch.qos.logback.classic.Logger getRootLogbacklogger() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        return loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
    }

    private static void setQdJulLoggersToFinestLevel() {
        Enumeration<String> loggerNamesEnumeration = LogManager.getLogManager().getLoggerNames();
        loggerNamesEnumeration.asIterator().forEachRemaining(loggerName -> {
            // Match is a lower-cased substring test, so any logger name containing
            // "com.fenvetro.qd" in any case is raised, including "com.fenvetro.QD".
            if (loggerName.toLowerCase().contains(QD_PACKAGE_NAME)) {
                // Only loggers already registered at this moment are covered; JUL loggers created
                // later keep their default level.
                LogManager.getLogManager().getLogger(loggerName).setLevel(Level.FINEST);
            }
        });
    }

    private static void setQdLoggersToTraceLevel() {
        // Both names are needed because logback matches them as separate hierarchies differing in
        // case.
        setTraceLogLevel(QD_PACKAGE_NAME);
        setTraceLogLevel(QD_LOGGER_NAME);
    }

    private static void setTraceLogLevel(String loggerName) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger logger = loggerContext.getLogger(loggerName);
        logger.setLevel(ch.qos.logback.classic.Level.TRACE);
    }

    /**
     * Performs all operations required to enable extended QD logging.
     */
    public void setupQDLogging() {
        if (isExecuted.compareAndSet(false, true)) {
            log.debug("Setup for extended QD logging has been requested." +
                    "Checking if it is allowed through -D" + "com.fenvetro.qd.extended.logging.enabled=\"true\".");
            if (IS_QD_EXTENDED_LOGGING_ENABLED) {

                // Order matters: the level patch and handler attachment happen before levels are
                // lowered, so the first FINEST records already pass through to the file appenders.
                safelyAdjustFinestLogLevel();
                attachLogbackFileAppendersToJulLogger(getJulRootLogger());
                setQdJulLoggersToFinestLevel();
                setQdLoggersToTraceLevel();

                log.debug("QD extended logging enabling operations have been executed.");
            } else {
                log.debug("Enabling QD extended logging is not configured or is off by system property" +
                        " -D" + "com.fenvetro.qd.extended.logging.enabled.");
            }
        }
    }


}
