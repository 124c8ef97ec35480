package com.fenvetro.dxchartpro.swing.ui.databox;

import com.dxfeed.event.candle.CandleType;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.text.NumberFormat;

import javax.swing.JComponent;

/**
 * One element of a data box: its view and, for elements showing values, the update when the
 * crosshair moves to another candle.
 */
public interface DataBoxElementController {
    /**
     * The component that DataBoxController passes to the data box view.
     */
    JComponent getView();

    /**
     * DataBoxController calls this before it drops the element, so an element must release every
     * listener it registered here.
     */
    void removeListeners();

    /**
     * No-op for elements without per-candle values. previousClose is null at the first candle, and
     * DataBoxController only calls this with an index inside the data.
     */
    default void onCrosshairPositionChange(ValueList<ChartCandle> data, int index,
        AxisConvertersAndModels axisConvertersAndModels, NumberFormat priceFormat, Double previousClose,
        CandleType candleType) {
    }

    /**
     * A price as the element shows it: in the given format with the value's own precision, or
     * "N/A" for a missing (NaN) value.
     */
    default String formatValue(double value, NumberFormat format) {
        return Double.isNaN(value) ? "N/A" : UIUtils.formatWithPrecision(value, format);
    }
}
