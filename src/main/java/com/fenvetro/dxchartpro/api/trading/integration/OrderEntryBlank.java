package com.fenvetro.dxchartpro.api.trading.integration;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;

/**
 * What the chart knows of an order the user asks to open: side, type (null for a position) and
 * price.
 */
public class OrderEntryBlank {

    private final OrderSide orderSide;
    /**
     * Null when the user asks to open a position rather than an order.
     */
    private final ChartOrderType orderType;
    private final double price;

    /**
     * No checks are made; null side or type are stored as given.
     */
    public OrderEntryBlank(OrderSide orderSide, ChartOrderType orderType, double price) {
        this.orderSide = orderSide;
        this.orderType = orderType;
        this.price = price;
    }

    public OrderSide getOrderSide() {
        return orderSide;
    }

    public ChartOrderType getOrderType() {
        return orderType;
    }

    public double getPrice() {
        return price;
    }
}
