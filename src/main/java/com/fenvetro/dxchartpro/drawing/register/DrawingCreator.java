package com.fenvetro.dxchartpro.drawing.register;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;

import java.util.Collection;

/**
 * Creates the drawing of a model.
 */
public interface DrawingCreator<D extends Drawing<?>> {
    /**
     * Builds a drawing of type D for the model, for the types that getDrawingTypes lists.
     */
    D createDrawing(DrawingModel model);

    /**
     * The drawing types this creator has a factory for.
     */
    Collection<DrawingType> getDrawingTypes();
}
