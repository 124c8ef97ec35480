package com.fenvetro.dxchartpro.api.trading.dataModel;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public final class GroupUtils {

    private GroupUtils() {
    }

    /**
     * The first master of the group, or null for a group without masters.
     */
    public static AbstractTradingAction getMaster(ChartTradeGroup group) {
        Set<AbstractTradingAction> masters = group.getMasters();
        // Returns null on an empty master set instead of throwing. Which master comes first
        // depends on the set's iteration order.
        return masters.isEmpty() ? null : masters.iterator().next();
    }

    /**
     * The master order, or null when the master is not an order.
     */
    public static ChartOrder getBaseOrder(ChartTradeGroup group) {
        AbstractTradingAction master = getMaster(group);
        // instanceof is false for null, so a group without masters also gives null.
        return master instanceof ChartOrder ? (ChartOrder) master : null;
    }

    /**
     * The master position, or null when the master is not a position.
     */
    public static ChartPosition getPosition(ChartTradeGroup group) {
        AbstractTradingAction master = getMaster(group);
        return master instanceof ChartPosition ? (ChartPosition) master : null;
    }

    /**
     * The orders among the masters: the legs of an OCO group.
     */
    public static Set<ChartOrder> getOCOOrders(ChartTradeGroup group) {
        // Non-order masters are skipped and the masters' order is kept. The result is an empty
        // set, never null, when no master is an order.
        return group.getMasters().stream()
                .filter(ChartOrder.class::isInstance)
                .map(ChartOrder.class::cast)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
