package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;

/**
 * Source of transferable indicators.
 */
public interface IndicatorTransferableSource {
    /**
     * The model of the indicator this source represents, dragged to another subgraph.
     */
    IndicatorModel getModel();

    ChartController getChartController();
}
