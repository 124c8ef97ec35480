package com.fenvetro.dxchartpro.api.trading.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;

/**
 * Update of a SINGLE, IF_THEN or IF_THEN_OCO group, whose master is an order.
 */
public interface ChartOrderGroupUpdateEvent extends ChartIfThenGroupUpdateEvent<ChartOrder> {
}
