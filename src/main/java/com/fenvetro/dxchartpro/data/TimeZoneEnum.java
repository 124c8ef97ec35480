/*
 * Maps a few fixed choices to java.time zones: LOCAL takes its zone from the SystemTimeProvider,
 * and the others parse their stored region id.
 */
package com.fenvetro.dxchartpro.data;

import com.fenvetro.dxchartpro.SystemTimeProvider;

import java.time.ZoneId;

public enum TimeZoneEnum {
    CHICAGO("America/Chicago"), EST("America/New_York"), LOCAL("Local");

    private final String id;

    public ZoneId getId(SystemTimeProvider systemTimeProvider) {
        return this == TimeZoneEnum.LOCAL ? systemTimeProvider.zoneId() : ZoneId.of(id);
    }

    TimeZoneEnum(String id) {
        this.id = id;
    }
}
