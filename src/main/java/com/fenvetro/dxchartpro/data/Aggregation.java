/*
 * Pairs a dxFeed candle period with a display label. Equality and hashing use only the period, so
 * two instances that differ only in label are equal. Instances are built only through valueOf,
 * which creates the period and picks its label.
 */
package com.fenvetro.dxchartpro.data;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

public class Aggregation {
    private final CandlePeriod candlePeriod;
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
        // A null label falls back to the period's own string form.
        return name == null ? candlePeriod.toString() : name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Aggregation that = (Aggregation)o;

        return candlePeriod.equals(that.candlePeriod);
    }

    @Override
    public int hashCode() {
        return candlePeriod.hashCode();
    }

    public static Aggregation valueOf(double value, CandleType candleType) {
        CandlePeriod candlePeriod = CandlePeriod.valueOf(value, candleType);
        String name = candlePeriod.toString();
        // Unit-only period strings get fixed short labels. Other day-type strings are upper-cased,
        // so "2d" becomes "2D". For any remaining type the label stays null, and toString then
        // shows the period string.
        name = switch (name) {
            case "m" -> "1m";
            case "h" -> "1h";
            case "d" -> "1D";
            case "w" -> "W";
            case "mo" -> "M";
            default -> candleType == CandleType.DAY ? name.toUpperCase() : null;
        };

        return new Aggregation(candlePeriod, name);
    }
}
