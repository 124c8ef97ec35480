/*
 * Defines typed keys for trading values in chart state, with the order type as its only key.
 */
package com.fenvetro.dxchartpro.trading.statemodel;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.statemodel.ChartStateKey;

public class TradingChartStateKeys<T> implements ChartStateKey<T> {

    /**
     * Typed to ChartOrderType, so values stored or read under this key carry that type.
     */
    public static final ChartStateKey<ChartOrderType> ORDER_TYPE_KEY = new TradingChartStateKeys<>();

    /**
     * Private, so the constants declared here are the only instances.
     */
    private TradingChartStateKeys() {}

}
