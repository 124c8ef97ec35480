/*
 * Stand-in for the market data API's session type (outside code that can't be had here).
 */
package com.dxfeed.schedule;

public enum SessionType {
    /**
     * dxFeed also has PRE_MARKET and AFTER_MARKET, both trading.
     */
    NO_TRADING(false), REGULAR(true);

    private final boolean trading;

    SessionType(boolean trading) {
        this.trading = trading;
    }

    public boolean isTrading() {
        return trading;
    }
}
