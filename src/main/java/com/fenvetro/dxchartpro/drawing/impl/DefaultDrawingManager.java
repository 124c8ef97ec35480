/*
 * Drawing manager that creates one DefaultDrawingMarkerPainter per instance and returns that same
 * marker painter from every getDrawingMarkerPainter call.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.register.DrawingManager;

public class DefaultDrawingManager extends DrawingManager<Drawing<?>> {

    private final DrawingMarkerPainter drawingMarkerPainter = new DefaultDrawingMarkerPainter();

    @Override
    public DrawingMarkerPainter getDrawingMarkerPainter() {
        return drawingMarkerPainter;
    }
}
