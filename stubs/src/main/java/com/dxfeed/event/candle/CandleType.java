/*
 * Stand-in for the market data API's candle type (outside code that can't be had here).
 * Each type has the code that CandlePeriod writes after the count, e.g. "5m", and its length in
 * milliseconds (0 for types that are not measured in time; a month counts 30 days, a year 365).
 */
package com.dxfeed.event.candle;

/**
 * This stub has no VOLUME or PRICE_MOMENTUM types, unlike the dxFeed API.
 */
public enum CandleType {
    TICK("t", 0),
    SECOND("s", 1000L),
    MINUTE("m", 60_000L),
    HOUR("h", 3_600_000L),
    DAY("d", 86_400_000L),
    WEEK("w", 7 * 86_400_000L),
    MONTH("mo", 30 * 86_400_000L),
    OPTEXP("o", 30 * 86_400_000L),
    YEAR("y", 365 * 86_400_000L),
    PRICE("p", 0),
    PRICE_RENKO("pr", 0);

    private final String code;
    private final long periodIntervalMillis;

    CandleType(String code, long periodIntervalMillis) {
        this.code = code;
        this.periodIntervalMillis = periodIntervalMillis;
    }

    public long getPeriodIntervalMillis() {
        return periodIntervalMillis;
    }

    String getCode() {
        return code;
    }

    /** "M" is a month and "m" a minute; other codes are read in any letter case. */
    static CandleType parseCode(String code) {
        if (code.equals("M"))
            return MONTH;
        for (CandleType type : values()) {
            if (type.code.equalsIgnoreCase(code))
                return type;
        }
        throw new IllegalArgumentException("Unknown candle type: " + code);
    }
}
