/*
 * Decides whether a bar is an up, down or neutral tick by comparing its close with a reference
 * picked by the constant: its own open, the previous close, or nothing. The aliases map chart
 * kinds onto the three constants, so BAR and CANDLE share CLOSE_OPEN, while LINE and DEFAULT share
 * CLOSE_CLOSE.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import org.jetbrains.annotations.NotNull;

public enum OhlcTickCalculationStrategy {
    NEUTRAL,
    CLOSE_OPEN,
    CLOSE_CLOSE;

    public static final OhlcTickCalculationStrategy DEFAULT = CLOSE_CLOSE;
    public static final OhlcTickCalculationStrategy BAR = OhlcTickCalculationStrategy.CLOSE_OPEN;
    public static final OhlcTickCalculationStrategy LINE = OhlcTickCalculationStrategy.CLOSE_CLOSE;
    public static final OhlcTickCalculationStrategy AREA = OhlcTickCalculationStrategy.NEUTRAL;
    public static final OhlcTickCalculationStrategy CANDLE = OhlcTickCalculationStrategy.CLOSE_OPEN;

    @NotNull
    public OhlcTickType getTickType(
            double close,
            double open,
            double previousClose)
    {
        // A NaN close gives NEUTRAL before the strategy is checked, so no strategy ever compares a
        // missing close.
        if (Double.isNaN(close))
            return OhlcTickType.NEUTRAL;
        switch (this) {
            case NEUTRAL:
                return OhlcTickType.NEUTRAL;
            case CLOSE_OPEN:
                return Double.isNaN(open) ? OhlcTickType.NEUTRAL : compare(close, open);
            case CLOSE_CLOSE:
                return Double.isNaN(previousClose) ? OhlcTickType.NEUTRAL : compare(close, previousClose);
            default:
                throw new IllegalArgumentException("Unexpected tick strategy: " + this);
        }
    }

    private static OhlcTickType compare(double close, double open) {
        // Equal values, such as close 10.0 and open 10.0, fail both tests and give NEUTRAL.
        return close > open ? OhlcTickType.UP : close < open ? OhlcTickType.DOWN : OhlcTickType.NEUTRAL;
    }
}
