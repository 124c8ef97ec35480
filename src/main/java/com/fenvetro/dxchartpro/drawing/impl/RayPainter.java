package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

/**
 * Painter of the Ray drawing; how far the line extends comes from the model's line type.
 */
public class RayPainter extends BaseExtendedLinePainter<RayModel, RayPainter> {

    public RayPainter(RayModel model, DrawingMarkerPainter markerPainter) {
        // All behaviour comes from the base class; this type only fixes the model type.
        super(model, markerPainter);
    }
}
