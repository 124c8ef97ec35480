package com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

/**
 * AggregationPeriod enumeration maps named aggregation periods (e.g., "5 min") to candle periods
 * for "scripts" studies.
 *
 * @see CandlePeriod
 */
public enum AggregationPeriod {

    /**
     * Each constant wraps a fixed CandlePeriod of a count and a CandleType; reordering the
     * constants changes their ordinal values.
     */
    MIN(CandlePeriod.valueOf(1, CandleType.MINUTE)),
    TWO_MIN(CandlePeriod.valueOf(2, CandleType.MINUTE)),
    THREE_MIN(CandlePeriod.valueOf(3, CandleType.MINUTE)),
    FOUR_MIN(CandlePeriod.valueOf(4, CandleType.MINUTE)),
    FIVE_MIN(CandlePeriod.valueOf(5, CandleType.MINUTE)),
    SIX_MIN(CandlePeriod.valueOf(6, CandleType.MINUTE)),
    TEN_MIN(CandlePeriod.valueOf(10, CandleType.MINUTE)),
    TWELVE_MIN(CandlePeriod.valueOf(12, CandleType.MINUTE)),
    FIFTEEN_MIN(CandlePeriod.valueOf(15, CandleType.MINUTE)),
    TWENTY_MIN(CandlePeriod.valueOf(20, CandleType.MINUTE)),
    THIRTY_MIN(CandlePeriod.valueOf(30, CandleType.MINUTE)),
    HOUR(CandlePeriod.valueOf(1, CandleType.HOUR)),
    TWO_HOURS(CandlePeriod.valueOf(2, CandleType.HOUR)),
    THREE_HOURS(CandlePeriod.valueOf(3, CandleType.HOUR)),
    FOUR_HOURS(CandlePeriod.valueOf(4, CandleType.HOUR)),
    SIX_HOURS(CandlePeriod.valueOf(6, CandleType.HOUR)),
    EIGHT_HOURS(CandlePeriod.valueOf(8, CandleType.HOUR)),
    TWELVE_HOURS(CandlePeriod.valueOf(12, CandleType.HOUR)),
    /**
     * Day, week and month periods follow the CandleType meaning of those units rather than a fixed
     * number of minutes.
     */
    DAY(CandlePeriod.valueOf(1, CandleType.DAY)),
    TWO_DAYS(CandlePeriod.valueOf(2, CandleType.DAY)),
    THREE_DAYS(CandlePeriod.valueOf(3, CandleType.DAY)),
    FOUR_DAYS(CandlePeriod.valueOf(4, CandleType.DAY)),
    WEEK(CandlePeriod.valueOf(1, CandleType.WEEK)),
    MONTH(CandlePeriod.valueOf(1, CandleType.MONTH));

    /**
     * Holds candle period, e.g., for "MIN" period stands 1 MINUTE candle period
     */
    private final CandlePeriod period;

    /**
     * The period is fixed when the constant is created and is never changed afterwards.
     */
    AggregationPeriod(CandlePeriod period) {
        this.period = period;
    }

    /**
     * Provides candle period of aggregation period
     * @return candle period of current aggregation period
     */
    public CandlePeriod getPeriod() {
        return period;
    }
}
