package com.fenvetro.dxchartpro.api.trading.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;

/**
 * The user asks to close a position; the group is the position's group when the event was made.
 */
public class ChartPositionCancelEvent {

    private final ChartPosition position;
    private final ChartTradeGroup group;

    public ChartPositionCancelEvent(ChartPosition position) {
        this.position = position;
        // The group is captured now, so later group changes of the position are not seen; a null
        // position throws.
        this.group = position.getTradeGroup();
    }

    public ChartTradingAction getCanceledAction() {
        // Typed as the base action, matching the order cancel event.
        return position;
    }

    public ChartTradeGroup getGroup() {
        return group;
    }
}
