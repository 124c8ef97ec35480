/*
 * Paints range drawings made of an optional first and second boundary line plus a final measuring
 * line with an arrow, followed by the base class's text block. getLines must return lines in this
 * order: the first line if it is enabled, then the second line, with the measuring line always
 * last. drawLines locates each line by that order. The background highlight fills the rectangle
 * spanned by the two model points.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.base.BaseRangeModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.List;

public abstract class BaseRangeWithTwoLinesPainter<M extends BaseRangeModel, P extends BaseRangeWithTwoLinesPainter<M, P>> extends BaseRangePainter<M, P> {
    /**
     * Half the arrow base size, available to subclasses' drawArrow.
     */
    protected static final int HALF_BASE_ARROW_SIZE = 4;

    public BaseRangeWithTwoLinesPainter(M model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

    protected abstract void drawArrow(ChartCanvas g, ChartLine normLine, int lineWidth);

    public abstract String getDataString(DrawingInfo drawingInfo);

    protected List<ChartLine> getLines(DrawingInfo drawingInfo) {
        return getLines(drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter(), drawingInfo.getReferencePriceProvider());
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> chartData, DrawingInfo drawingInfo) {
        // Uses the colours stored in the model. The five-argument overload lets callers override
        // them.
        paint(g, drawingInfo, model.getColor(), model.getFirstLineColor(), model.getSecondLineColor());
    }


    public void paint(ChartCanvas g, DrawingInfo drawingInfo,
                      ChartColor lineColor, ChartColor firstLineColor, ChartColor secondLineColor) {
        // Lines are drawn before the text, so the text lies over them. This call also refreshes
        // extension for getExtensionRect.
        drawLines(g, drawingInfo, lineColor, firstLineColor, secondLineColor);
        drawDataString(getDataString(drawingInfo), g, drawingInfo);
    }

    public void drawLines(ChartCanvas g, DrawingInfo drawingInfo,
                          ChartColor lineColor, ChartColor firstLineColor, ChartColor secondLineColor) {
        List<ChartLine> lines = getLines(drawingInfo);
        // An empty list draws nothing, including the arrow and the text from this method.
        if (lines.isEmpty()) {
            return;
        }

        if (model.isFirstLineEnabled()) {
            // Index 0 holds the first line whenever it is enabled.
            ChartLine firstLine = lines.get(0);
            if (firstLine.isValid()) {
                setLineSettings(g, model.getFirstLineStyle(), firstLineColor);
                CommonPainterUtils.drawLine(g, firstLine);
            }
        }


        if (model.isSecondLineEnabled() && lines.size() > 1) {
            // With the first line disabled, the second line shifts to index 0.
            ChartLine secondLine = model.isFirstLineEnabled() ? lines.get(1) : lines.get(0);
            if (secondLine.isValid()) {
                setLineSettings(g, model.getSecondLineStyle(), secondLineColor);
                CommonPainterUtils.drawLine(g, secondLine);
            }
        }

        // The last element is always drawn as the measuring line whatever the flags say. With a
        // one-element list and the first line enabled, that line is drawn twice.
        ChartLine normLine = lines.get(lines.size() - 1);
        LineStyle lineStyle = model.getLineStyle();
        setLineSettings(g, lineStyle, lineColor);
        CommonPainterUtils.drawLine(g, normLine);
        // The arrow gets the main line's width so its size can match the stroke.
        drawArrow(g, normLine, lineStyle.getWidth());
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> chartData, DrawingInfo drawingInfo) {
        HighlighterModel backgroundModel = model.getBackground();
        if (!backgroundModel.isEnabled()) {
            return;
        }
        // Rectangle spanned by the two model points. An invalid rectangle skips the fill.
        ChartRectangle rect = CommonPainterUtils.getRectangle((BaseTwoPointsLineModel) model, drawingInfo);
        if (!CommonPainterUtils.isValidRectangle(rect)) {
            return;
        }
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
        // Falls back to the drawing colour when the background has none, keeping the background's
        // alpha.
        g.setColor(backgroundModel.getColor() != null ? backgroundModel.getColor() : model.getColor(), backgroundModel.getAlpha());
        g.fill(rect);
    }

    /**
     * Applies stroke pattern, width and colour together before each boundary line.
     */
    private static void setLineSettings(ChartCanvas g, LineStyle lineStyle, ChartColor lineColor) {
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(lineColor);
    }
}
