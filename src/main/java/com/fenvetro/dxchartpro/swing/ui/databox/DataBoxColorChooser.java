/*
 * Defines a strategy that chooses the chart color for the candle at a historical index, given the
 * candle list, the previous close and the axis converters.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public interface DataBoxColorChooser {
    ChartColor getColor(ValueList<? extends Ohlc> data, int historicalIndex, Double prevClose, AxisConvertersAndModels converters);
}
