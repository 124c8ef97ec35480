package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.RegressionChannelPainter;

/**
 * Class that represents a {@link RegressionChannelModel} drawing
 */
public class SwingRegressionChannel extends SwingBaseRegression<RegressionChannelModel, RegressionChannelPainter> {
    /**
     * A public constructor
     *
     * @param model a {@link RegressionChannelModel} associated with this drawing
     * @param painter a {@link DrawingMarkerPainter}
     */
    public SwingRegressionChannel(RegressionChannelModel model, DrawingMarkerPainter painter) {
        // The channel adds nothing beyond the base regression drawing; this only wires a channel
        // painter built from the model.
        super(new RegressionChannelPainter(model, painter));
    }
}
