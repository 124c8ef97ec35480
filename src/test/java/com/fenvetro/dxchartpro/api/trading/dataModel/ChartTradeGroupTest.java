/*
 * Exercises trade groups made by ChartTradeGroupFactory and the update events UpdateEventFactory
 * builds from them. An if-then-OCO group prices its linked stop from the master's price. A clone
 * of that group can be edited apart from the live group and still becomes an update event. An OCO
 * group yields an event only once it holds two orders, and a single group accepts an order with no
 * id.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.api.trading.modification.ChartOCOGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderGroupUpdateEvent;
import com.fenvetro.dxchartpro.trading.drawing.modification.UpdateEventFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ChartTradeGroupTest {

    /**
     * Symbol AAPL and position code 3 match the ChartGroupKey values used by the tests.
     */
    private static ChartOrderBuilder order(long id) {
        return new ChartOrderBuilder(id).setSymbol("AAPL").setPositionCode("3");
    }

    @Test
    void editedCopyLeavesLiveGroupAndFeedsUpdateEvent() {
        ChartTradeGroup group = ChartTradeGroupFactory.createGroup(new ChartGroupKey("3", "AAPL"), ChartTradeGroupType.IF_THEN_OCO);
        group.addMaster(order(1).setQuantity(10d).setLimitPrice(100d).build());
        // The stop has no price of its own; after it joins as a slave, the master's 100 minus
        // offset 1 gives the expected 99.
        ChartOrder stop = order(2).setPriceLink(ChartOrderPriceLink.TRIGGERED_STOP).setPriceOffset(1d).build();
        group.addSlave(stop);
        assertEquals(99d, stop.getPrice());

        // Orders in the clone are found by the live order's key; moving the copied stop to 97 must
        // leave the live stop at 99.
        ChartTradeGroup copy = group.clone();
        ChartOrder copiedStop = (ChartOrder) copy.getChartTradingAction(stop.getKey());
        copiedStop.setPrice(97d);
        assertEquals(97d, copiedStop.getPrice());
        assertEquals(99d, stop.getPrice());

        // The event comes from the edited copy, so its protections hold the copied stop and its
        // master is order 1 as an ORDER.
        ChartOrderGroupUpdateEvent event = (ChartOrderGroupUpdateEvent) UpdateEventFactory.createUpdateEvent(copy);
        assertEquals(1L, event.getMaster().getId());
        assertEquals(ChartTradingType.ORDER, event.getMaster().getTradingType());
        assertTrue(event.getProtections().contains(copiedStop));
    }

    @Test
    void ocoUpdateNeedsBothLegs() {
        ChartTradeGroup oco = ChartTradeGroupFactory.createGroup(new ChartGroupKey("4", "AAPL"), ChartTradeGroupType.OCO);
        oco.addMaster(order(3).setQuantity(10d).setStopPrice(99d).build());
        // With one master the OCO group is incomplete and the factory throws; the second order,
        // with negative quantity, completes the pair.
        assertThrows(IllegalArgumentException.class, () -> UpdateEventFactory.createUpdateEvent(oco));
        oco.addMaster(order(4).setQuantity(-10d).setLimitPrice(101d).build());
        assertEquals(2, ((ChartOCOGroupUpdateEvent) UpdateEventFactory.createUpdateEvent(oco)).getOrders().size());
    }

    @Test
    void orderWithoutIdJoinsAGroup() {
        ChartTradeGroup group = ChartTradeGroupFactory.createGroup(new ChartGroupKey("5", "AAPL"), ChartTradeGroupType.SINGLE);
        ChartOrder order = order(5).setId((Long) null).setQuantity(10d).setLimitPrice(100d).build();
        group.addMaster(order);
        assertTrue(group.getMasters().contains(order));
    }
}
