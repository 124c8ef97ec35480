package com.fenvetro.dxchartpro.api.trading.dataModel;

/**
 * Creates empty trade groups; orders and positions are then added as masters and slaves.
 */
public final class ChartTradeGroupFactory {

    /**
     * Static factory only; no instances are made.
     */
    private ChartTradeGroupFactory() {
    }

    /**
     * Each call builds a new group, even for a key already used by another group.
     */
    public static ChartTradeGroup createGroup(ChartGroupKey groupKey, ChartTradeGroupType type) {
        return new ChartTradeGroup(groupKey, type);
    }
}
