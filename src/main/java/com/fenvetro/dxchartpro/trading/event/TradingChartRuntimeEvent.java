package com.fenvetro.dxchartpro.trading.event;

import com.fenvetro.dxchartpro.base.BaseEvent;

/**
 * Tells that the trade groups of the chart data changed, and whether a new group came with them.
 */
public class TradingChartRuntimeEvent extends BaseEvent<TradingChartRuntimeEvent.Type> {

    public TradingChartRuntimeEvent(Type type) {
        super(type);
    }

    public enum Type {
        /**
         * The added type is sent only when a group key appears that the previous groups lacked.
         */
        GROUPS_UPDATED, GROUPS_ADDED_AND_UDATED
    }
}
