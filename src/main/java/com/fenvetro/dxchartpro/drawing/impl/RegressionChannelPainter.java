/*
 * Regression channel painter with no behavior of its own: the constructor hands the model and
 * marker painter to BaseRegressionPainter, and every behavior is inherited from it.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

public class RegressionChannelPainter extends BaseRegressionPainter<RegressionChannelModel, RegressionChannelPainter> {
    public RegressionChannelPainter(RegressionChannelModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }
}
