/*
 * Binds BaseChannelPainter to ChannelModel; the base class receives the model and marker painter
 * and does all the painting.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;

/**
 * Painter of the channel drawing.
 */
public class ChannelPainter extends BaseChannelPainter<ChannelModel, ChannelPainter> {

    public ChannelPainter(ChannelModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }
}
