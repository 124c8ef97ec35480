/*
 * Pairs a dxFeed candle period with an optional display label, created only through valueOf.
 * Equality and hashing use the period alone, so the label never changes how instances match in
 * sets or maps.
 */
package com.fenvetro.dxchartpro.api.data;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

/**
 * Historical data series aggregation defined by a {@link CandlePeriod candlePeriod}.
 * Immutable and thread-safe.
 */
public class Aggregation {
    private final CandlePeriod candlePeriod;
    /**
     * Null when no custom label was chosen; toString then falls back to the period's own text.
     */
    private final String name;

    private Aggregation(CandlePeriod candlePeriod, String name) {
        this.candlePeriod = candlePeriod;
        this.name = name;
    }

    public CandlePeriod getCandlePeriod() {
        return candlePeriod;
    }

    @Override
    public String toString() {
        return name == null ? candlePeriod.toString() : name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Aggregation that = (Aggregation) o;
        return candlePeriod.equals(that.candlePeriod);
    }

    @Override
    public int hashCode() {
        return candlePeriod.hashCode();
    }

    public static Aggregation valueOf(double count, CandleType type) {
        CandlePeriod candlePeriod = CandlePeriod.valueOf(count, type);
        String s = candlePeriod.toString();
        String name;
        // Picks a label from the period's text: each of the five listed texts maps to a fixed
        // label.
        switch (s) {
            case "m": {
                name = "1m";
                break;
            }
            case "h": {
                name = "1h";
                break;
            }
            case "d": {
                name = "1D";
                break;
            }
            case "w": {
                name = "W";
                break;
            }
            case "mo": {
                name = "M";
                break;
            }
            default: {
                // Unmatched DAY periods get their text upper-cased; unmatched periods of any other
                // type keep a null name.
                name = type == CandleType.DAY ? s.toUpperCase() : null;
            }
        }

        return new Aggregation(candlePeriod, name);
    }
}
