package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

/**
 * Painter of the Arrow drawing; how far the line extends comes from the model's line type.
 */
public class ArrowPainter extends BaseExtendedLinePainter<ArrowModel, ArrowPainter> {

    public ArrowPainter(ArrowModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }
}
