/*
 * Gives a drawing manager for Swing drawings one default marker painter, created with the manager
 * and returned on every getDrawingMarkerPainter call.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.DefaultDrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.register.DrawingManager;

public class SwingDrawingManager extends DrawingManager<ActivatableDrawing<?>> {

    private final DrawingMarkerPainter drawingMarkerPainter = new DefaultDrawingMarkerPainter();

    @Override
    public DrawingMarkerPainter getDrawingMarkerPainter() {
        return drawingMarkerPainter;
    }
}
