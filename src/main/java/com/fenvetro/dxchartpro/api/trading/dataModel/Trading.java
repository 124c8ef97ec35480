package com.fenvetro.dxchartpro.api.trading.dataModel;

/**
 * Anything drawn on the chart at a price: an order, a position or collapsed tradings.
 */
public interface Trading {

    /**
     * Boxed, so a trading may report no price.
     */
    Double getPrice();

    ChartTradingType getTradingType();
}
