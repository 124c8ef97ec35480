package com.fenvetro.dxchartpro.api.trading.dataModel;

/**
 * Identifies a trading action inside its group; the key tells whether the action is an order or a
 * position.
 */
public interface ChartTradingActionKey {

    /**
     * May return null, as the whole-area key in ChartTradingPaintStrategy does.
     */
    ChartTradingType getType();
}
