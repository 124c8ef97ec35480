package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;

/**
 * Paints the marker at the end of a line. The canvas is turned so that the line leaves the point
 * (x, y) in the direction of the negative x axis.
 */
public interface DrawingMarkerPainter {
    /**
     * Callers turn the canvas before this call, so (x, y) is the line's end point in the turned
     * space.
     */
    void paint(ChartCanvas g, DrawingMarkerStyle markerStyle, int lineWidth, int x, int y);

    /**
     * How many pixels the marker takes from the end of the line.
     */
    int calcOffset(DrawingMarkerStyle markerStyle, int lineWidth);
}
