/*
 * Decides whether a bar counts as up, down or neutral from its close, open and previous close,
 * with one enum constant per rule. Extra constants name the rule each chart type uses. getTickType
 * returns neutral for a NaN close under every strategy. Otherwise it compares the close against
 * the open, the previous close, or both in turn.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import org.jetbrains.annotations.NotNull;

public enum OhlcTickCalculationStrategy {
    NEUTRAL,
    CLOSE_OPEN,
    CLOSE_CLOSE,
    CLOSE_CLOSE_OPEN;

    /**
     * These aliases reuse the four instances, so BAR == CANDLE, and values() still lists only four
     * strategies.
     */
    public static final OhlcTickCalculationStrategy DEFAULT = CLOSE_CLOSE;
    public static final OhlcTickCalculationStrategy BAR = CLOSE_OPEN;
    public static final OhlcTickCalculationStrategy LINE = CLOSE_CLOSE;
    public static final OhlcTickCalculationStrategy AREA = NEUTRAL;
    public static final OhlcTickCalculationStrategy CANDLE = CLOSE_OPEN;
    public static final OhlcTickCalculationStrategy TICK = CLOSE_OPEN;
    public static final OhlcTickCalculationStrategy HOLLOW = CLOSE_CLOSE_OPEN;
    public static final OhlcTickCalculationStrategy TREND = CLOSE_CLOSE;
    public static final OhlcTickCalculationStrategy HISTOGRAM = CLOSE_OPEN;
    public static final OhlcTickCalculationStrategy SCATTER = NEUTRAL;

    @NotNull
    public OhlcTickType getTickType(double close, double open, double prevClose) {
        if (Double.isNaN(close)) {
            return OhlcTickType.NEUTRAL;
        }

        switch (this) {
            case NEUTRAL:
                return OhlcTickType.NEUTRAL;
            case CLOSE_OPEN:
                return Double.isNaN(open) ? OhlcTickType.NEUTRAL : compare(close, open);
            case CLOSE_CLOSE:
                return Double.isNaN(prevClose) ? OhlcTickType.NEUTRAL : compare(close, prevClose);
            case CLOSE_CLOSE_OPEN: {
                OhlcTickType result = Double.isNaN(prevClose) ? OhlcTickType.NEUTRAL : compare(close, prevClose);

                // falls back to close/open, and treats an unchanged candle as down
                if (result == OhlcTickType.NEUTRAL) {
                    // Example: close 10, prevClose 10, open 10 gives DOWN; close 10, prevClose
                    // NaN, open 9 gives UP.
                    result = Double.isNaN(open) ? OhlcTickType.DOWN : compare(close, open);
                    result = result == OhlcTickType.NEUTRAL ? OhlcTickType.DOWN : result;
                }
                return result;
            }
            // Unreachable for the four constants, but the method needs a return or a throw on
            // every path after the switch.
            default:
                throw new IllegalArgumentException("Unexpected tick strategy: " + this);
        }
    }

    /**
     * NaN compares neither greater nor less, so a NaN argument would give NEUTRAL; getTickType
     * screens NaN before calling.
     */
    private static OhlcTickType compare(double someValue, double otherValue) {
        return someValue > otherValue ? OhlcTickType.UP :
                someValue < otherValue ? OhlcTickType.DOWN :
                        OhlcTickType.NEUTRAL;
    }
}
