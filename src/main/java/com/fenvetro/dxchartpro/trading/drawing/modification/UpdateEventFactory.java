package com.fenvetro.dxchartpro.trading.drawing.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.modification.ChartGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderCancelEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionCancelEvent;

/**
 * Makes the events that tell the trading listeners what the user changed on the chart.
 */
public final class UpdateEventFactory {

    private UpdateEventFactory() {
    }

    /**
     * The event kind follows the group type: OCO, POSITION, or an order group for the others.
     */
    public static ChartGroupUpdateEvent createUpdateEvent(ChartTradeGroup group) {
        // Every type other than OCO and POSITION gets the order group event, including any type
        // added later.
        switch (group.getType()) {
        case OCO:
            return new ChartOCOGroupUpdateEventImpl(group);
        case POSITION:
            return new ChartPositionGroupUpdateEventImpl(group);
        default:
            return new ChartOrderGroupUpdateEventImpl(group);
        }
    }

    /**
     * The overload is chosen at compile time by the argument's declared type, not by its runtime
     * class.
     */
    public static ChartOrderCancelEvent createCancelEvent(ChartOrder order) {
        return new ChartOrderCancelEvent(order);
    }

    public static ChartPositionCancelEvent createCancelEvent(ChartPosition position) {
        return new ChartPositionCancelEvent(position);
    }
}
