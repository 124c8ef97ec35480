/*
 * Filled by Register implementations such as DrawingPaintersFactory, which also ask it for the
 * marker painter to pass into painters.
 */
package com.fenvetro.dxchartpro.drawing.register;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

import java.util.function.Function;

/**
 * Takes the factory of the drawings of each drawing type.
 */
public interface DrawingRegister<D extends Drawing<?>> {
    void registerDrawingType(DrawingType type, Function<DrawingModel, ? extends D> factory);

    /**
     * Read by each painter factory lambda when a drawing is created.
     */
    DrawingMarkerPainter getDrawingMarkerPainter();
}
