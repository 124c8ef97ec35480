/*
 * Attaches a logback file appender to the root logger, turns on QD logging and checks that a
 * java.util.logging warning is written through logback with its level, logger name and message.
 */
package com.fenvetro.dxchartpro.dxfeed.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class QDLoggingManagerTest {
    static {
        // Set in a static block so that the property is in place before any test in the class
        // calls setupQDLogging.
        System.setProperty("com.fenvetro.qd.extended.logging.enabled", "true");
    }

    @Test
    void julRecordsReachTheLogbackFileAppender() throws Exception {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        File file = new File("target/qd-logging-test.log");
        // Removes output from earlier runs so that only this run's record can satisfy the
        // assertion.
        file.delete();
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // With this pattern, the expected line reads "WARN com.fenvetro.qd.test QD record".
        encoder.setPattern("%level %logger %msg%n");
        encoder.start();
        FileAppender<ILoggingEvent> appender = new FileAppender<>();
        appender.setContext(context);
        appender.setFile(file.getPath());
        appender.setEncoder(encoder);
        appender.start();
        context.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(appender);

        QDLoggingManager.getInstance().setupQDLogging();
        java.util.logging.Logger.getLogger("com.fenvetro.qd.test").warning("QD record");

        assertTrue(Files.readString(file.toPath()).contains("WARN com.fenvetro.qd.test QD record"));
    }
}
