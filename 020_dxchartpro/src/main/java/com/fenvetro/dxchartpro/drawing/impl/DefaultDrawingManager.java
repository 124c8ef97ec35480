/*
 * Drawing manager for Drawing objects that builds one DefaultDrawingMarkerPainter in its
 * constructor and returns that same instance from every getDrawingMarkerPainter call.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.register.DrawingManager;

import java.util.Comparator;

public class DefaultDrawingManager extends DrawingManager<Drawing<?>> {

    public static final int MAX_DISTANCE = 5;

    /**
     * Orders points by descending time, then descending price: a point at time 20 sorts before one
     * at time 10, and at equal times price 5.0 comes before 3.0.
     */
    public static final Comparator<DrawingPoint> POINT_COMPARATOR = (p1, p2) -> {
        int dt = Long.valueOf(p2.getTime()).compareTo(Long.valueOf(p1.getTime()));
        return dt != 0 ? dt : Double.compare(p2.getPrice(), p1.getPrice());
    };

    private final DrawingMarkerPainter drawingMarkerPainter;

    public DefaultDrawingManager() {
        drawingMarkerPainter = new DefaultDrawingMarkerPainter();
    }

    @Override
    public DrawingMarkerPainter getDrawingMarkerPainter() {
        return drawingMarkerPainter;
    }
}
