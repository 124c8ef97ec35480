/*
 * Lists the time zones a user can pick. Each holds a zone id and a display description, both fixed
 * when the enum is initialized. LOCAL takes the JVM default zone id with a fixed label, and the
 * others get their label from getTimeZoneString, which toString returns.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public enum TimeZoneEnum {

    CHICAGO("America/Chicago"),
    EST("America/New_York"),
    LOCAL("Local");

    private static final String LOCAL_TIME_ZONE = "Local";

    private final String id;
    private final String description;

    TimeZoneEnum(String id) {
        if (LOCAL_TIME_ZONE.equals(id)) {
            this.id = ZoneId.systemDefault().getId();
            this.description = "Local Time Zone";
        } else {
            this.id = id;
            this.description = getTimeZoneString(TimeZone.getTimeZone(id));
        }
    }

    @Override
    public String toString() {
        return description;
    }

    public static String getTimeZoneString(final TimeZone tz) {
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);

        boolean dst = tz.inDaylightTime(nowDate);
        int offset = tz.getOffset(now);

        // Integer division truncates toward zero, so the sign stays on the hour while the minute
        // part uses abs: -19800000 ms gives h = -5 and m = 30, shown as GMT-05:30.
        int h = offset / (1000 * 60 * 60);
        int m = (Math.abs(offset / (1000 * 60))) % 60;

        return String.format("(GMT%+03d:%02d) %s, %s", h, m, tz.getID(), tz.getDisplayName(dst, TimeZone.SHORT));
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
