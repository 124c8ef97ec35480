package com.fenvetro.dxchartpro.api.trading.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;

import java.util.Set;

/**
 * Update of a group with one master and the orders protecting it.
 */
public interface ChartIfThenGroupUpdateEvent<T extends ChartTradingAction> extends ChartGroupUpdateEvent {

    /**
     * T is the order or position that the protections guard.
     */
    T getMaster();

    /**
     * Protections are orders only; a position cannot protect.
     */
    Set<ChartOrder> getProtections();
}
