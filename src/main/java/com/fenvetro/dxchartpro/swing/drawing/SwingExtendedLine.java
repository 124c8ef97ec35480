/*
 * Swing extended line: wraps the model in an ExtendedLinePainter, which does the painting, and
 * passes the marker painter through to it.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.ExtendedLinePainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import javax.swing.Icon;

/**
 * ExtendedLineDrawing painter.
 */
public class SwingExtendedLine extends
    BaseSwingExtendedLinePainter<ExtendedLineModel, ExtendedLinePainter>
{
    public SwingExtendedLine(ExtendedLineModel model, DrawingMarkerPainter drawingMarkerPainter) {
        super(new ExtendedLinePainter(model, drawingMarkerPainter));
    }

    @Override
    public Icon getIcon() {
        // The icon is looked up from the drawing tool combo registry under the extended line mode.
        return DrawingToolCombo.getRegisteredIcon(DrawingMode.EXTENDED_LINE);
    }
}
