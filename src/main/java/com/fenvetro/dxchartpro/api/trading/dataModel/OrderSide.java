/*
 * The two sides an order can take: buying or selling.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

public enum OrderSide {
    BUY, SELL
}
