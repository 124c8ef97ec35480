/*
 * Paints an axis-aligned oval from two chart points, converting each point's time and price to
 * pixel coordinates on every call. Both paint and paintHighlight build the same rectangle through
 * getBounds, so the outline and the fill always match. paint draws the point markers and the
 * outline with the model's line style and color. paintHighlight only fills the shape with the
 * background alpha, and only when the background is enabled. If any converted coordinate is
 * invalid, painting stops without drawing anything.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.awt.Rectangle;

import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertTimeToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidDoubles;
import static com.fenvetro.dxchartpro.utils.ChartMath.roundToInt;

/**
 * Draws oval
 */
public class InscribedOvalPainter extends BaseTwoPointsDrawingPainter<InscribedOvalModel, InscribedOvalPainter> {
    private final DrawingMarkerPainter markerPainter;

    public InscribedOvalPainter(InscribedOvalModel model,
            DrawingMarkerPainter markerPainter)
    {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        PriceAxisConverter priceConverter =  info.getPriceAxisConverter();
        ReferencePriceProvider referencePriceProvider = info.getReferencePriceProvider();

        DrawingPoint firstPoint = model.getFirstPoint();
        double x1 = convertTimeToPixelsAsDouble(firstPoint, timeConverter);
        double y1 = convertPriceToPixelsAsDouble(firstPoint, priceConverter, referencePriceProvider);

        DrawingPoint secondPoint = model.getSecondPoint();
        double x2 = convertTimeToPixelsAsDouble(secondPoint, timeConverter);
        double y2 = convertPriceToPixelsAsDouble(secondPoint, priceConverter, referencePriceProvider);

        // A point that does not convert to valid pixels leaves the oval undefined, so nothing is
        // painted, not even the markers.
        if (!isValidDoubles(x1, y1, x2, y2))
            return;

        Rectangle rect = getBounds(x1, y1, x2, y2);
        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());
        // Markers go on the converted points rounded to whole pixels, not on the rectangle
        // corners, and they use the same stroke width as the outline.
        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, roundToInt(x1), roundToInt(y1));
        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, roundToInt(x2), roundToInt(y2));
        g.drawOval(rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        PriceAxisConverter priceConverter =  info.getPriceAxisConverter();
        ReferencePriceProvider referencePriceProvider = info.getReferencePriceProvider();

        // The highlight is only the translucent fill, so with the background disabled there is
        // nothing to draw and the points are not converted.
        if (!model.getBackground().isEnabled())
            return;

        DrawingPoint firstPoint = model.getFirstPoint();
        double x1 = convertTimeToPixelsAsDouble(firstPoint, timeConverter);
        double y1 = convertPriceToPixelsAsDouble(firstPoint, priceConverter, referencePriceProvider);

        DrawingPoint secondPoint = model.getSecondPoint();
        double x2 = convertTimeToPixelsAsDouble(secondPoint, timeConverter);
        double y2 = convertPriceToPixelsAsDouble(secondPoint, priceConverter, referencePriceProvider);

        if (!isValidDoubles(x1, y1, x2, y2))
            return;

        Rectangle rect = getBounds(x1, y1, x2, y2);
        g.setColor(model.getColor(), model.getBackground().getAlpha());
        g.fillOval(rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public String getDescription(boolean isFullName, PriceFormatter priceFormatter, String timeAxisLabelPattern) {
        return getDescription(DrawingPaintersMessageBundle.INSCRIBED_OVAL,
            DrawingPaintersMessageBundle.INSCRIBED_OVAL_FROM, isFullName, timeAxisLabelPattern);
    }

    /**
     * Returns the bounds of an oval centered at (x1, y2), with horizontal half-axis |x2 - x1| and
     * vertical half-axis |y2 - y1|. The first point is therefore the top or bottom vertex and the
     * second point the left or right vertex. Example: (10, 20) and (40, 60) give a box at (-20,
     * 20) sized 60 by 80, centered at (10, 60). Identical points give a 1 by 1 box at that pixel
     * rather than an empty one.
     */
    public static Rectangle getBounds(double x1, double y1, double x2, double y2) {
        if (x1 == x2 && y1 == y2)
            return new Rectangle(roundToInt(x1), roundToInt(y1), 1, 1);

        return new Rectangle(roundToInt(x1 - Math.abs(x2 - x1)), roundToInt(y2 - Math.abs(y2 - y1)),
            roundToInt(2 * Math.abs(x2 - x1)), roundToInt(2 * Math.abs(y2 - y1)));
    }
}
