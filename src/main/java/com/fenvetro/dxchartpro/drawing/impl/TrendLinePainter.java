package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

/**
 * Painter of the TrendLine drawing; how far the line extends comes from the model's line type.
 */
public class TrendLinePainter extends BaseExtendedLinePainter<TrendLineModel, TrendLinePainter> {

    public TrendLinePainter(TrendLineModel model, DrawingMarkerPainter markerPainter) {
        // All behaviour comes from the base class; this type only fixes the model and painter
        // types.
        super(model, markerPainter);
    }
}
