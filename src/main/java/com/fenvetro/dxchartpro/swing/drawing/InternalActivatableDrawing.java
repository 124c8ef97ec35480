package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.InternalDrawingModel;

/**
 * Internal drawing with tuning support
 */
public interface InternalActivatableDrawing<M extends InternalDrawingModel> extends TunableDrawing<M> {

}
