package com.fenvetro.dxchartpro.dxfeed.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.Appender;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.slf4j.LoggerFactory;

/**
 * The {@link Handler} for JUL {@link java.util.logging.Logger} to redirect all JUL logging requests to logback logging engine.
 */
class JulFileHandlerToLogbackRedirector extends Handler {
    private final Appender<ILoggingEvent> logbackAppender;
    /**
     * Only the six standard levels below are mapped; CONFIG, ALL, OFF and any custom level fall
     * through to TRACE in convertLevel.
     */
    private static final Map<Level, ch.qos.logback.classic.Level> JUL_TO_LOGBACK_LEVEL_MAP = new HashMap<>();

    static {
        JUL_TO_LOGBACK_LEVEL_MAP.put(Level.SEVERE, ch.qos.logback.classic.Level.ERROR);
        JUL_TO_LOGBACK_LEVEL_MAP.put(Level.WARNING, ch.qos.logback.classic.Level.WARN);
        JUL_TO_LOGBACK_LEVEL_MAP.put(Level.INFO, ch.qos.logback.classic.Level.INFO);
        // FINE, FINER and FINEST all collapse to DEBUG, so the finer JUL distinctions are lost
        // once redirected.
        JUL_TO_LOGBACK_LEVEL_MAP.put(Level.FINE, ch.qos.logback.classic.Level.DEBUG);
        JUL_TO_LOGBACK_LEVEL_MAP.put(Level.FINER, ch.qos.logback.classic.Level.DEBUG);
        JUL_TO_LOGBACK_LEVEL_MAP.put(Level.FINEST, ch.qos.logback.classic.Level.DEBUG);
    }

    /**
     * Create the {@link Handler} for JUL {@link java.util.logging.Logger} to redirect all JUL logging requests to logback logging engine
     *
     * @param logbackAppender Logback appender to be used to write messages to according to logback configuration settings
     */
    public JulFileHandlerToLogbackRedirector(Appender<ILoggingEvent> logbackAppender) {
        this.logbackAppender = logbackAppender;
    }


    @Override
    public void publish(LogRecord record) {
        // Uses this handler's own level and filter, so a record below the handler level never
        // reaches the appender.
        if (!isLoggable(record)) {
            return;
        }

        ILoggingEvent logbackEvent = convertRecordToEvent(record);
        logbackAppender.doAppend(logbackEvent);
    }

    /**
     * Only level, raw message, time and logger name are copied; JUL parameters, thrown exception
     * and source location are dropped, so "{0}" style placeholders appear unformatted.
     */
    private static ILoggingEvent convertRecordToEvent(LogRecord record) {
        LoggingEvent event = new LoggingEvent();
        event.setLevel(convertLevel(record.getLevel()));
        event.setMessage(record.getMessage());
        event.setTimeStamp(record.getMillis());
        event.setLoggerName(record.getLoggerName());
        // Logback reads the MDC through the event's context while it writes the event.
        event.setLoggerContext((LoggerContext) LoggerFactory.getILoggerFactory());

        return event;
    }

    private static ch.qos.logback.classic.Level convertLevel(Level julLevel) {
        return JUL_TO_LOGBACK_LEVEL_MAP.getOrDefault(julLevel, ch.qos.logback.classic.Level.TRACE);
    }

    @Override
    public void flush() {
        //Nothing to do here
    }

    @Override
    public void close() throws SecurityException {
        // Stops the shared logback appender itself, so closing this handler also stops logback
        // output through that appender.
        logbackAppender.stop();
    }
}
