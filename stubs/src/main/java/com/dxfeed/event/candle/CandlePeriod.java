/*
 * Stand-in for the market data API's candle period (outside code that can't be had here):
 * a count and a CandleType, written as the count followed by the type's code ("5m", "0.5p"),
 * the count left out when it is 1 ("m", "d", "mo").
 */
package com.dxfeed.event.candle;

import java.math.BigDecimal;
import java.util.Objects;

public final class CandlePeriod implements CandleSymbolAttribute {
    public static final CandlePeriod DAY = valueOf(1, CandleType.DAY);

    private final double value;
    private final CandleType type;

    private CandlePeriod(double value, CandleType type) {
        this.value = value;
        this.type = type;
    }

    public static CandlePeriod valueOf(double value, CandleType type) {
        return new CandlePeriod(value, Objects.requireNonNull(type));
    }

    /** Parses "5m", "1D", "3M" (months), "d", "0.5p"; throws IllegalArgumentException otherwise. */
    public static CandlePeriod parse(String s) {
        int i = 0;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
            i++;
        double value = i == 0 ? 1 : Double.parseDouble(s.substring(0, i));
        return valueOf(value, CandleType.parseCode(s.substring(i)));
    }

    public double getValue() {
        return value;
    }

    public CandleType getType() {
        return type;
    }

    public long getPeriodIntervalMillis() {
        return (long) (value * type.getPeriodIntervalMillis());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CandlePeriod && ((CandlePeriod) o).value == value && ((CandlePeriod) o).type == type;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value) * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        String count = value == 1 ? "" : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        return count + type.getCode();
    }
}
