package com.fenvetro.dxchartpro.indicator.api.ohlc;

/**
 * Only the prices are required. Time and setter have defaults for read-only or timeless
 * implementations.
 */
public interface Ohlc {

    /**
     * @return open price of this OHLC object.
     */
    double getOpen();

    /**
     * @return high price of this OHLC object.
     */
    double getHigh();

    /**
     * @return low price of this OHLC object.
     */
    double getLow();

    /**
     * @return close price of this OHLC object.
     */
    double getClose();

    /**
     * @return time of this OHLC object.
     */
    default long getTime() {
        // Zero means the implementation carries no time.
        return 0L;
    }

    /**
     * Setter interface to set OHLC values to some object.
     * @param open OHLC open value;
     * @param high OHLC high value;
     * @param low OHLC low value;
     * @param close OHLC close value.
     */
    default void setOhlc(double open, double high, double low, double close) {

    }

}
