/*
 * Wraps an IF_THEN, IF_THEN_OCO or SINGLE trade group as an order group update event. The
 * constructor validates the group, keeps it, and caches its base order as the master. Protections,
 * type and key are read from the wrapped group on each call.
 */
package com.fenvetro.dxchartpro.trading.drawing.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.dataModel.GroupUtils;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderGroupUpdateEvent;

import java.util.Set;

class ChartOrderGroupUpdateEventImpl implements ChartOrderGroupUpdateEvent {

    private final ChartTradeGroup group;
    private final ChartOrder master;

    public ChartOrderGroupUpdateEventImpl(ChartTradeGroup group) {
        validateGroup(group);
        this.group = group;
        this.master = GroupUtils.getBaseOrder(this.group);
    }

    /**
     * Rejects any other group type and more than two slaves; zero, one or two slaves are accepted
     * for every allowed type, including SINGLE.
     */
    private void validateGroup(ChartTradeGroup group) {
        if (group.getType() != ChartTradeGroupType.IF_THEN_OCO
            && group.getType() != ChartTradeGroupType.IF_THEN
            && group.getType() != ChartTradeGroupType.SINGLE) {
            throw new IllegalArgumentException("Incorrect group type: " + group.getType());
        }
        if (group.getSlaves().size() > 2) {
            throw new IllegalArgumentException("If then oco group should contain no more than two orders ");
        }
    }

    @Override
    public ChartTradeGroupType getGroupType() {
        return group.getType();
    }

    @Override
    public ChartOrder getMaster() {
        return master;
    }

    /**
     * Slaves are fetched from the group on every call, not cached at construction.
     */
    @Override
    public Set<ChartOrder> getProtections() {
        return group.getSlaves();
    }

    @Override
    public ChartGroupKey getGroupKey() {
        return group.getGroupKey();
    }
}
