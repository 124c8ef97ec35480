/*
 * Draws gain/loss lines entirely through BaseExtendedLinePainter; it only binds the model type and
 * forwards the model and marker painter.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.GainLossLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

/**
 * Painter for GainLossLine
 */
public class GainLossLinePainter extends BaseExtendedLinePainter<GainLossLineModel, GainLossLinePainter> {
    public GainLossLinePainter(GainLossLineModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

}
