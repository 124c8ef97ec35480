package com.fenvetro.dxchartpro.api.trading.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;

/**
 * The user asks to cancel an order; the group is the order's group when the event was made.
 */
public class ChartOrderCancelEvent {

    private final ChartOrder order;
    private final ChartTradeGroup group;

    public ChartOrderCancelEvent(ChartOrder order) {
        this.order = order;
        // The group is read once here; a null order throws NullPointerException.
        this.group = order.getTradeGroup();
    }

    public ChartTradingAction getCanceledAction() {
        // Typed as the base action, so order and position cancels share one signature.
        return order;
    }

    public ChartTradeGroup getGroup() {
        return group;
    }
}
