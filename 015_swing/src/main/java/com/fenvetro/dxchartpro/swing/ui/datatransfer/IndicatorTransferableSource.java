package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;

/**
 * Source of transferable indicators.
 */
public interface IndicatorTransferableSource {
    /**
     * Builds the transferable for the indicators this source represents.
     */
    IndicatorModelsTransferable createTransferable();

    /**
     * Subgraph the indicators come from; null makes the handler skip cleanup after export.
     */
    Subgraph getSubgraph();

    ChartController getChartController();
}
