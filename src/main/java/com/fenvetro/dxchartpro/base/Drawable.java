package com.fenvetro.dxchartpro.base;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.model.ChartData;

/**
 * Something painted onto a chart canvas.
 */
public interface Drawable {
    /**
     * data may hold any element type; drawingInfo converts between values and pixels.
     */
    void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo);
}
