/*
 * Builds the downward arrow as three lines meeting at the tip (x, y): a vertical shaft and two
 * diagonal barbs. The constructor passes the arrow's localized name keys to the directional arrow
 * base class.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.drawing.DownArrowModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;

import java.util.List;

public class DownArrowPainter extends DirectionalArrowPainter<DownArrowModel, DownArrowPainter> {

    public DownArrowPainter(DownArrowModel model) {
        super(model, DrawingPaintersMessageBundle.DOWN_ARROW, DrawingPaintersMessageBundle.DOWN_ARROW_AT);
    }

    @Override
    public List<ChartLine> getLines(double x, double y) {
        // The shaft and both barbs end at y minus an offset, so they all sit on the same side of
        // the tip. For a tip at (100, 50), the shaft runs from (100, 50 - LINE_LENGTH) to the tip,
        // and the barbs end one DIAGONAL_LINE_LENGTH to the left and right.
        return List.of(new ChartLine(x, y - LINE_LENGTH, x, y), new ChartLine(x, y, x - DIAGONAL_LINE_LENGTH, y - DIAGONAL_LINE_LENGTH),
            new ChartLine(x, y, x + DIAGONAL_LINE_LENGTH, y - DIAGONAL_LINE_LENGTH));
    }
}
