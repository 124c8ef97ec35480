/*
 * Plain channel whose painting, hit testing, dragging and settings all come from SwingBaseChannel,
 * with a ChannelPainter supplying the two lines.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.ChannelPainter;

public class SwingChannel extends SwingBaseChannel<ChannelModel, ChannelPainter> {
    public SwingChannel(ChannelModel model, DrawingMarkerPainter markerPainter) {
        super(new ChannelPainter(model, markerPainter));
    }
}
