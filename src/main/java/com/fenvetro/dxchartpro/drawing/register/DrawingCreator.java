package com.fenvetro.dxchartpro.drawing.register;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;

/**
 * Creates the drawing of a model.
 */
public interface DrawingCreator<D extends Drawing<?>> {
    D createDrawing(DrawingModel model);
}
