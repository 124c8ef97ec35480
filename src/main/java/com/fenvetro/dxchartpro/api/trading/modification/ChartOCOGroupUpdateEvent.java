package com.fenvetro.dxchartpro.api.trading.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;

import java.util.Set;

/**
 * Update of an OCO group: its two orders.
 */
public interface ChartOCOGroupUpdateEvent extends ChartGroupUpdateEvent {

    /**
     * Returned as a set, so no leg is marked as first.
     */
    Set<ChartOrder> getOrders();
}
