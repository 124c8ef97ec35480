/*
 * Declares callbacks that carry trading requests to an implementer: opening order entry from a
 * blank, editing from a group update event, and cancelling orders or positions.
 */
package com.fenvetro.dxchartpro.api.trading.integration;

import com.fenvetro.dxchartpro.api.trading.modification.ChartGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderCancelEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionCancelEvent;

/**
 * Implementers must supply all four request methods; only agent removal has a default.
 */
public interface ChartTradingListener {

    void openOrderEntryRequested(OrderEntryBlank info);

    void editOrderEntryRequested(ChartGroupUpdateEvent info);

    void cancelOrderRequested(ChartOrderCancelEvent event);

    void cancelPositionRequested(ChartPositionCancelEvent event);

    // Optional hook; does nothing unless an implementation overrides it.
    default void removeTradingAgent(ChartTradingAgent agent) {
    }
}
