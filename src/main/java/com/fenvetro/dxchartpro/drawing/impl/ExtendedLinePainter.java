package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

/**
 * Painter of the ExtendedLine drawing; how far the line extends comes from the model's line type.
 */
public class ExtendedLinePainter extends BaseExtendedLinePainter<ExtendedLineModel, ExtendedLinePainter> {

    /**
     * Passes the model and marker painter straight to BaseExtendedLinePainter; nothing is
     * overridden here.
     */
    public ExtendedLinePainter(ExtendedLineModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }
}
