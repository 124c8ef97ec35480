package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.FlatTopBottomPainter;

/**
 * Drawing implementation for Flat Top Bottom.
 * <p>This class has a model that stores drawing coordinates, and a painter that is able
 * to paint this model.
 */
public class SwingFlatTopBottom extends SwingBaseChannel<FlatTopBottomModel, FlatTopBottomPainter> {
    public SwingFlatTopBottom(FlatTopBottomModel m, DrawingMarkerPainter markerPainter) {
        // The painter receives the model, so painting and editing share one set of coordinates.
        super(new FlatTopBottomPainter(m, markerPainter));
    }
}
