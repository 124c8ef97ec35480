package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.TrendLinePainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import javax.swing.Icon;

/**
 * Trend line drawing for Swing; painting is delegated to a TrendLinePainter built over the same
 * model and marker painter.
 */
public class SwingTrendLine extends BaseSwingExtendedLinePainter<TrendLineModel, TrendLinePainter> {

    /**
     * Only the painter is built here; the model and marker painter go straight into it.
     */
    public SwingTrendLine(TrendLineModel model, DrawingMarkerPainter markerPainter) {
        super(new TrendLinePainter(model, markerPainter));
    }

    @Override
    public Icon getIcon() {
        // Uses the TREND_LINE icon rather than the interface's null default.
        return DrawingToolCombo.getRegisteredIcon(DrawingMode.TREND_LINE);
    }
}
