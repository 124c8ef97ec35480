package com.fenvetro.dxchartpro.drawing.register;

import com.fenvetro.dxchartpro.drawing.common.Drawing;

/**
 * A set of drawing types with their factories, put into a drawing register.
 */
public interface Register<D extends Drawing<?>> {
    /**
     * Adds each drawing type of this set with its factory to the given register.
     */
    void registerDrawings(DrawingRegister<D> drawingRegister);
}
