/*
 * Wraps an OCO trade group as an update event. The constructor checks that the group is of OCO
 * type and has exactly two masters, then caches the order set that GroupUtils takes from it. The
 * group type is reported as the fixed OCO constant, and the key is read from the wrapped group on
 * each call.
 */
package com.fenvetro.dxchartpro.trading.drawing.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.dataModel.GroupUtils;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOCOGroupUpdateEvent;

import java.util.Set;

class ChartOCOGroupUpdateEventImpl implements ChartOCOGroupUpdateEvent {

    private final ChartTradeGroup group;
    private final Set<ChartOrder> orders;

    public ChartOCOGroupUpdateEventImpl(ChartTradeGroup group) {
        if (group.getType() != ChartTradeGroupType.OCO) {
            throw new IllegalArgumentException("Incorrect group type: " + group.getType());
        }
        this.group = group;

        // Construction fails for one or three masters alike; only exactly two pass.
        if (group.getMasters().size() != 2) {
            throw new IllegalArgumentException("OCO group should contain two orders");
        }
        orders = GroupUtils.getOCOOrders(this.group);
    }

    @Override
    public ChartTradeGroupType getGroupType() {
        return ChartTradeGroupType.OCO;
    }

    @Override
    public Set<ChartOrder> getOrders() {
        return orders;
    }

    @Override
    public ChartGroupKey getGroupKey() {
        return group.getGroupKey();
    }
}
