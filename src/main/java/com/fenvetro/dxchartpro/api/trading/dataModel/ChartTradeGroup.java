package com.fenvetro.dxchartpro.api.trading.dataModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Orders and positions that belong together: the masters, and the orders that protect them
 * (slaves). Adding an action makes this group its trade group. Made by ChartTradeGroupFactory.
 */
public class ChartTradeGroup {

    private final ChartGroupKey groupKey;
    private final ChartTradeGroupType type;
    /**
     * Insertion-ordered. An action equal to one already present is not added again, though it
     * still takes this group as its trade group.
     */
    private final Set<AbstractTradingAction> masters = new LinkedHashSet<>();
    private final Set<ChartOrder> slaves = new LinkedHashSet<>();

    ChartTradeGroup(ChartGroupKey groupKey, ChartTradeGroupType type) {
        this.groupKey = groupKey;
        this.type = type;
    }

    public void addMaster(ChartTradingAction master) {
        // Only AbstractTradingAction subclasses are accepted; anything else throws
        // ClassCastException.
        AbstractTradingAction action = (AbstractTradingAction) master;
        // The group is set first: the hash code of an action depends on its group key.
        action.setTradeGroup(this);
        masters.add(action);
    }

    public void addSlave(ChartOrder slave) {
        slave.setTradeGroup(this);
        slaves.add(slave);
    }

    public ChartGroupKey getGroupKey() {
        return groupKey;
    }

    public ChartTradeGroupType getType() {
        return type;
    }

    public Set<AbstractTradingAction> getMasters() {
        // Returns the live sets, not copies: changes made through them change the group, and
        // ChartOrder prices its offsets from them.
        return masters;
    }

    public Set<ChartOrder> getSlaves() {
        return slaves;
    }

    /**
     * Masters first, then slaves.
     */
    public List<AbstractTradingAction> getTradingActions() {
        List<AbstractTradingAction> actions = new ArrayList<>(masters);
        actions.addAll(slaves);
        return actions;
    }

    /**
     * Returns null when no action of this group has the key.
     */
    public ChartTradingAction getChartTradingAction(ChartTradingActionKey key) {
        // Masters are searched first, so a master wins over a slave with an equal key.
        for (AbstractTradingAction action : getTradingActions()) {
            if (action.getKey().equals(key)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Copies the group and each of its actions, with the same keys, so prices can be changed in
     * the copy without touching this group.
     */
    @Override
    public ChartTradeGroup clone() {
        ChartTradeGroup copy = new ChartTradeGroup(groupKey, type);
        // Copied in set order, so the copy keeps the same master and slave order.
        masters.forEach(master -> copy.addMaster(copyOf(master)));
        slaves.forEach(slave -> copy.addSlave((ChartOrder) copyOf(slave)));
        return copy;
    }

    private static AbstractTradingAction copyOf(AbstractTradingAction action) {
        if (action instanceof ChartOrder) {
            ChartOrder order = (ChartOrder) action;
            ChartOrder copy = new ChartOrderBuilder(order).build();
            // isAttached is not a constructor argument, so it is set on the copy here.
            copy.setIsAttached(order.getIsAttached());
            return copy;
        }
        // Any action that is not a ChartOrder is cast to ChartPosition; another kind throws
        // ClassCastException.
        return new ChartPositionBuilder((ChartPosition) action).build();
    }

    @Override
    public String toString() {
        return "ChartTradeGroup{" +
                "groupKey=" + groupKey +
                ", type=" + type +
                ", masters=" + masters +
                ", slaves=" + slaves +
                '}';
    }
}
