/*
 * Chart that can hand out a trading agent bound to a given trading listener.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingAgent;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingListener;
import com.fenvetro.dxchartpro.swing.chart.Chart;

public interface TradingChart extends Chart {

    ChartTradingAgent createTradingAgent(ChartTradingListener listener);

}
