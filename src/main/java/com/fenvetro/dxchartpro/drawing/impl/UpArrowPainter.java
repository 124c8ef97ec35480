/*
 * Supplies the up-arrow shape for the directional arrow painter, made of three segments sharing
 * one tip point, and passes the up-arrow description messages to the base class.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.drawing.UpArrowModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;

import java.util.List;

public class UpArrowPainter extends DirectionalArrowPainter<UpArrowModel, UpArrowPainter> {

    public UpArrowPainter(UpArrowModel model) {
        super(model, DrawingPaintersMessageBundle.UP_ARROW, DrawingPaintersMessageBundle.UP_ARROW_AT);
    }

    /**
     * Every segment starts at (x, y) and extends toward larger y, so (x, y) is the tip. For
     * example, with x = 10, y = 5 and diagonal length d, the heads end at (10 - d, 5 + d) and (10
     * + d, 5 + d).
     */
    @Override
    public List<ChartLine> getLines(double x, double y) {
        return List.of(
            new ChartLine(x, y, x, y + LINE_LENGTH),
            new ChartLine(x, y, x - DIAGONAL_LINE_LENGTH, y + DIAGONAL_LINE_LENGTH),
            new ChartLine(x, y, x + DIAGONAL_LINE_LENGTH, y + DIAGONAL_LINE_LENGTH)
        );
    }
}
