/*
 * Feeds a ValueList of candles to the study engine as a TradeDataHolder. getTradeItem wraps one
 * candle, and getAggregatedTradeItem builds an open/high/low/close candle for the aggregation
 * period around a candle by scanning the whole list. Change listeners are ignored and the first
 * visible index is always 0. When onlyLastAggregatedPeriod is set, periods other than the latest
 * one come back as an empty Candle.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxst.api.AggregationTypeEnum;
import com.fenvetro.dxst.api.ChangeListener;
import com.fenvetro.dxst.api.TradeDataHolder;
import com.fenvetro.dxst.api.TradeDataItem;
import com.dxfeed.event.candle.Candle;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

public class DxcpTradeDataHolder implements TradeDataHolder {
    /**
     * Number of days a period start falling on a weekend is moved back, landing on the preceding
     * Friday.
     */
    private final static int DAYS_OFFSET_SUNDAY = 2;
    private final static int DAYS_OFFSET_SATURDAY = 1;
    private final static int DAYS_NO_OFFSET = 0;
    private final ValueList<Candle> candles;
    private boolean onlyLastAggregatedPeriod;

    public void addChangeListener(ChangeListener l) {
        // do nothing
    }

    public void removeChangeListener(ChangeListener l) {
        // do nothing
    }

    public TradeDataItem getTradeItem(int i) {
        // A new wrapper is made on each call, reading the candle held by the list at that moment.
        return new DxcpTradeDataItem(candles.getElement(i));
    }

    public TradeDataItem getAggregatedTradeItem(int index, AggregationTypeEnum type, int displace) {
        Candle candle = getAggregatedValues(index, type, displace);
        return (candle == null) ? null : new DxcpTradeDataItem(candle);
    }

    public int getFirstVisibleIndex() {
        return 0;
    }

    public int getDataLength() {
        return candles.getCount();
    }

    public int size() {
        return getDataLength();
    }

    public void setOnlyLastAggregatedPeriod(boolean onlyLastAggregatedPeriod) {
        this.onlyLastAggregatedPeriod = onlyLastAggregatedPeriod;
    }

    private Candle getAggregatedValues(int index, AggregationTypeEnum type, int displace) {
        Candle candle;
        try {
            // An index past the data falls back to the last candle, e.g. index 120 with 100
            // candles uses candle 99.
            candle = candles.getElement(index);
        } catch (IndexOutOfBoundsException iob) {
            candle = candles.getElement(candles.getCount() - 1);
        }

        // The period runs from the start at displace to the start at displace + 1, both computed
        // in UTC.
        LocalDateTime fromDateTime = StudyAggregationUtils.getAggregationStart(candle.getTime(), ZoneOffset.UTC, type, displace);
        LocalDateTime toDateTime = StudyAggregationUtils.getAggregationStart(candle.getTime(), ZoneOffset.UTC, type, displace + 1);

        if (onlyLastAggregatedPeriod) {
            Candle lastCandle = candles.getElement(candles.getCount() - 1);
            LocalDateTime lastFromDateTime =
                    StudyAggregationUtils.getAggregationStart(lastCandle.getTime(), ZoneOffset.UTC, type, displace);
            // Any period other than the latest one gives a bare Candle with no values set.
            if (!fromDateTime.equals(lastFromDateTime)) {
                return new Candle();
            }
        }

        return getAggregatedCandle(fromDateTime, toDateTime);
    }

    private Candle getAggregatedCandle(LocalDateTime fromDateTime, LocalDateTime toDateTime) {
        int daysToSubtract = daysOffsetWhenWeekend(fromDateTime);
        // A Saturday start moves back 1 day and a Sunday start 2 days, while the end stays put, so
        // the range widens to take in Friday. The aggregated candle's time is this shifted start.
        long fromTime = fromDateTime.toInstant(ZoneOffset.UTC).minus(daysToSubtract, ChronoUnit.DAYS).toEpochMilli();
        long toTime = toDateTime.toInstant(ZoneOffset.UTC).toEpochMilli();
        Candle open = null;
        Candle high = null;
        Candle low = null;
        Candle close = null;
        // Every aggregated item scans all candles, so the cost grows with the list length.
        for (int i = 0; i < candles.getCount(); i++) {
            Candle c = candles.getElement(i);
            if (c == null || !isCandleInRange(c, fromTime, toTime)) {
                continue;
            }

            // Open takes the earliest candle and close the latest. On equal times, or equal high
            // and low values, the first candle found is kept.
            if (open == null || open.getTime() > c.getTime()) {
                open = c;
            }

            if (high == null || high.getHigh() < c.getHigh()) {
                high = c;
            }

            if (low == null || low.getLow() > c.getLow()) {
                low = c;
            }

            if (close == null || close.getTime() < c.getTime()) {
                close = c;
            }
        }

        // With no candle in range, the result has only its time set.
        return buidlAggregatedCandle(fromTime, open, high, low, close);
    }

    private int daysOffsetWhenWeekend(LocalDateTime fromDateTime) {
        DayOfWeek dayOfWeek = fromDateTime.getDayOfWeek();
        if (dayOfWeek == DayOfWeek.SUNDAY) {
            return DAYS_OFFSET_SUNDAY;
        } else if (dayOfWeek == DayOfWeek.SATURDAY) {
            return DAYS_OFFSET_SATURDAY;
        } else {
            return DAYS_NO_OFFSET;
        }
    }

    private boolean isCandleInRange(Candle c, long fromTime, long toTime) {
        // The range is half-open: the start is included and the end excluded.
        return (c.getTime() >= fromTime && c.getTime() < toTime);
    }

    private Candle buidlAggregatedCandle(long fromTime, Candle open, Candle high, Candle low, Candle close) {
        Candle aggregatedCandle = new Candle();
        aggregatedCandle.setTime(fromTime);
        if (open != null) {
            aggregatedCandle.setOpen(open.getOpen());
        }
        if (high != null) {
            aggregatedCandle.setHigh(high.getHigh());
        }
        if (low != null) {
            aggregatedCandle.setLow(low.getLow());
        }
        if (close != null) {
            aggregatedCandle.setClose(close.getClose());
        }
        return  aggregatedCandle;
    }


    /**
     * The list is read live, so the holder sees whatever candles the list currently holds.
     */
    public DxcpTradeDataHolder(ValueList<Candle> candles) {
        this.candles = candles;
    }
}
