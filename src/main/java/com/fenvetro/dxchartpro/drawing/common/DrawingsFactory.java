package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;

/**
 * Creates drawings from their models, all sharing one marker painter.
 */
public interface DrawingsFactory<D extends Drawing<?>> extends DrawingCreator<D> {
    DrawingMarkerPainter getDrawingMarkerPainter();
}
