package com.fenvetro.dxchartpro.api.trading.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;

/**
 * A trade group as the user changed it on the chart.
 */
public interface ChartGroupUpdateEvent {

    /**
     * The type tells which sub-interface to expect: an OCO, order or position update.
     */
    ChartTradeGroupType getGroupType();

    ChartGroupKey getGroupKey();
}
