/*
 * Paints a regression trend from a map of lines keyed by offset. Key 0 is the middle line, and a
 * lower or upper key of 0 means that side line is not drawn. The same map drives paintHighlight,
 * which fills a band between each side line and the middle line. It also drives drawPearson, which
 * labels the lower line with Pearson's r and records the label size for getPearsonLabelDimension.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.RegressionTrendModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Dimension;
import java.util.Map;

public class RegressionTrendPainter extends BaseRegressionPainter<RegressionTrendModel, RegressionTrendPainter> {
    /**
     * Null until drawPearson has run; after that it holds the pixel size of the last label drawn.
     */
    private Dimension pearsonLabelDimension;

    public RegressionTrendPainter(RegressionTrendModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        Map<Double, ChartLine> lines = getLines(model, drawingInfo.getTimeAxisConverter(),
                drawingInfo.getPriceAxisConverter(), drawingInfo.getReferencePriceProvider());
        // The side lines are drawn before the middle line, so the middle line ends up on top.
        if (getLowerLineKey() != 0) {
            drawLine(g, lines.get(getLowerLineKey()), model.getDownLineStyle(), model.getDownLineColor());
        }
        if (getUpperLineKey() != 0) {
            drawLine(g, lines.get(getUpperLineKey()), model.getUpLineStyle(), model.getUpLineColor());
        }
        drawLine(g, lines.get(0.), model.getLineStyle(), model.getColor());
        if (model.isShowPearson()) {
            drawPearson(g, lines);
        }
    }

    private void drawLine(ChartCanvas g, ChartLine line, LineStyle style, ChartColor color) {
        // Each line sets its own stroke and color, since the three lines can differ in both.
        g.setStroke(style.getLineStyle().getLineStroke(), style.getWidth());
        g.setColor(color);
        drawLine(g, line);
    }

    @Override
    public void paintHighlight(ChartCanvas g, RegressionTrendModel model, Map<Double, ChartLine> linesMap) {
        ChartLine middleLine = linesMap.get(0.);
        // Both bands need a valid middle line, so nothing is filled without one.
        if (middleLine == null || !middleLine.isValid())
            return;

        ChartLine firstLine = linesMap.get(getLowerLineKey());
        if (getLowerLineKey() != 0 && firstLine != null && firstLine.isValid()) {
            g.setColor(model.getDownLineColor(), model.getBackground().getAlpha());
            // The lower band lies between the lower line and the middle line, in the down-line
            // color with the background alpha.
            g.fill(backgroundDelegate.getBackgroundPolygon(firstLine, middleLine, g.getWidth(), g.getHeight()));
        }
        ChartLine secondLine = linesMap.get(getUpperLineKey());
        if (getUpperLineKey() != 0 && secondLine != null && secondLine.isValid()) {
            g.setColor(model.getUpLineColor(), model.getBackground().getAlpha());
            g.fill(backgroundDelegate.getBackgroundPolygon(middleLine, secondLine, g.getWidth(), g.getHeight()));
        }
    }

    /**
     * draws pearson r as a label at the lower line and remembers the label size
     */
    public void drawPearson(ChartCanvas g, Map<Double, ChartLine> linesMap) {
        double pearson = model.getPearsonsR();
        // Double.toString gives the raw value, so an r of NaN is shown as the text NaN.
        String text = Double.toString(pearson);
        pearsonLabelDimension = new Dimension(ChartMath.roundToInt(g.getStringsWidth(text)),
                ChartMath.roundToInt(g.getStringsHeight(text)));
        // When the lower key is 0, this lookup returns the middle line, and the label is placed
        // against it.
        CommonPainterUtils.paintText(g, linesMap.get(getLowerLineKey()), text, 1, true);
    }

    public Dimension getPearsonLabelDimension() {
        return pearsonLabelDimension;
    }
}
