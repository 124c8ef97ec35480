/*
 * Key of an order. Two keys are equal, with equal hash codes, exactly when their order ids are
 * equal, null ids included. The id is read once, when the key is made.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import java.util.Objects;

/**
 * Key type for orders; two orders with the same id share a key.
 */
class OrderKey implements ChartTradingActionKey {

    private final Long id;

    OrderKey(ChartOrder order) {
        this.id = order.getId();
    }

    @Override
    public ChartTradingType getType() {
        return ChartTradingType.ORDER;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrderKey && Objects.equals(id, ((OrderKey) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "OrderKey{id=" + id + '}';
    }
}
