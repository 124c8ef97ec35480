/*
 * The arrow head's size comes only from calcOffset, so paint and calcOffset always agree.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

/**
 * Paints SOLID_ARROW as a filled arrow head with its tip at the point; NO paints nothing.
 */
public class DefaultDrawingMarkerPainter implements DrawingMarkerPainter {

    @Override
    public void paint(ChartCanvas g, DrawingMarkerStyle markerStyle, int lineWidth, int x, int y) {
        int length = calcOffset(markerStyle, lineWidth);
        if (length == 0) {
            return;
        }
        // 8 + 2 × lineWidth is always even, so halving is exact: lineWidth 1 gives length 10,
        // halfWidth 5, and corners (x, y), (x−10, y−5), (x−10, y+5).
        int halfWidth = length / 2;
        g.fillPolygon(new int[]{x, x - length, x - length}, new int[]{y, y - halfWidth, y + halfWidth});
    }

    @Override
    public int calcOffset(DrawingMarkerStyle markerStyle, int lineWidth) {
        return markerStyle == DrawingMarkerStyle.SOLID_ARROW ? 8 + 2 * lineWidth : 0;
    }
}
