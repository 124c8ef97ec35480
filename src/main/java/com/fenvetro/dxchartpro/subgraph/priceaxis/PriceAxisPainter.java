/*
 * Declares the painter contract for a price axis: painting the axis with text and foreground
 * colours, drawing a price bubble at a given value, and reporting the width the axis prefers.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public interface PriceAxisPainter {
    // ===================== public api =====================

    void paintPriceAxis(ChartCanvas canvas, ChartColor textColor, ChartColor foregroundColor);

    void paintBubble(ChartCanvas canvas, double priceValue, ChartColor textColor, ChartColor... colors);

    // ===================== Helper methods =====================

    int calculatePreferredWidth();
}
