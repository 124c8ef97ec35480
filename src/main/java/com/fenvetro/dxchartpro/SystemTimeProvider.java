/*
 * Supplies the current instant, time, date and zone through an interface, so callers can be handed
 * an implementation instead of reading the clock directly. DEFAULT forwards each call to the
 * system clock and the JVM default zone.
 */
package com.fenvetro.dxchartpro;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * Standard querying interface for time.
 */
public interface SystemTimeProvider {
    /**
     * Interface fields are implicitly public static final, so every caller shares this one
     * instance.
     */
    SystemTimeProvider DEFAULT = new DefaultSystemTimeProvider();

    long currentTimeMillis();

    LocalTime timeNow();
    LocalDate dateNow();

    ZoneId zoneId();

    class DefaultSystemTimeProvider implements SystemTimeProvider {

        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public LocalTime timeNow() {
            return LocalTime.now();
        }

        @Override
        public LocalDate dateNow() {
            return LocalDate.now();
        }

        @Override
        public ZoneId zoneId() {
            return ZoneId.systemDefault();
        }
    }
}
