/*
 * Paints the time axis strip and the crosshair's time bubble onto a chart canvas, with the colours
 * passed in by the caller on each call.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public interface TimeAxisPainter {
    void paintTimeAxis(ChartCanvas g, ChartColor axisBackground, ChartColor timeAxisForeground);

    void paintCrosshairBubble(ChartCanvas g, ChartColor crossTimeAxisBackground, ChartColor crossTextColor);
}
