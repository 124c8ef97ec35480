/*
 * Stand-in for the market data API's session filter (outside code that can't be had here).
 */
package com.dxfeed.schedule;

public enum SessionFilter {
    /**
     * dxFeed also has NO_TRADING, NON_TRADING, PRE_MARKET and AFTER_MARKET filters.
     */
    ANY, REGULAR, TRADING;

    public boolean accept(Session session) {
        return this == ANY || this == TRADING && session.isTrading() || this == REGULAR && session.getType() == SessionType.REGULAR;
    }
}
