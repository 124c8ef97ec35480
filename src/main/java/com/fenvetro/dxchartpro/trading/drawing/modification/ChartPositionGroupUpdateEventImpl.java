/*
 * Wraps a POSITION trade group as an update event whose master is the position rather than an
 * order. The constructor validates the group, then caches the position obtained through
 * GroupUtils. Protections and key are fetched from the group on each call.
 */
package com.fenvetro.dxchartpro.trading.drawing.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.dataModel.GroupUtils;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionGroupUpdateEvent;

import java.util.Set;

class ChartPositionGroupUpdateEventImpl implements ChartPositionGroupUpdateEvent {

    private final ChartTradeGroup group;
    private final ChartPosition position;

    public ChartPositionGroupUpdateEventImpl(ChartTradeGroup group) {
        // Validation runs before the position lookup, so GroupUtils only sees groups of POSITION
        // type with at most two slaves.
        validateGroup(group);
        this.group = group;
        this.position = GroupUtils.getPosition(this.group);
    }

    /**
     * Any type other than POSITION is rejected, and so is a slave count of three or more.
     */
    private void validateGroup(ChartTradeGroup group) {
        if (group.getType() != ChartTradeGroupType.POSITION) {
            throw new IllegalArgumentException("Incorrect group type: " + group.getType());
        }
        if (group.getSlaves().size() > 2) {
            throw new IllegalArgumentException("If then oco group should contain no more than two orders ");
        }
    }

    @Override
    public ChartTradeGroupType getGroupType() {
        return ChartTradeGroupType.POSITION;
    }

    @Override
    public ChartPosition getMaster() {
        return position;
    }

    @Override
    public Set<ChartOrder> getProtections() {
        return group.getSlaves();
    }

    @Override
    public ChartGroupKey getGroupKey() {
        return group.getGroupKey();
    }
}
