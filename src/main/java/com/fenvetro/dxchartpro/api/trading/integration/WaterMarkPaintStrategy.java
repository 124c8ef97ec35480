package com.fenvetro.dxchartpro.api.trading.integration;

import com.fenvetro.dxchartpro.core.ChartCanvas;

/**
 * Paints a watermark on the main chart pane; the chart closes it when the chart closes.
 */
public interface WaterMarkPaintStrategy {

    /**
     * Only the canvas is passed, so any size or text must come from it or the strategy.
     */
    void drawWaterMark(ChartCanvas g);

    void close();
}
