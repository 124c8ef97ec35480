/*
 * Kind of a trading item: order, position, or collapsed tradings.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

public enum ChartTradingType {
    ORDER, POSITION, COLLAPSED
}
