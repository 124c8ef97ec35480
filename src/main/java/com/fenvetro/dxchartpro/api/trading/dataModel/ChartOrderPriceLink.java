package com.fenvetro.dxchartpro.api.trading.dataModel;

/**
 * Tells which price of the master an order's price offset is counted from.
 */
public enum ChartOrderPriceLink {
    /**
     * An offset order with a null link has no price: getPrice returns null.
     */
    TRIGGERED_LIMIT, TRIGGERED_STOP
}
