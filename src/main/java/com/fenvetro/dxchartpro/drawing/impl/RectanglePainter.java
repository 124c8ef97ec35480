/*
 * Paints a two-point rectangle drawing. The model's points are converted to pixels and turned into
 * a rectangle, which is outlined in the model color with a marker at each point and can also get a
 * translucent fill. paintHighlight paints only that fill, without the outline or markers.
 * getDescription builds the drawing's label from three message keys through the base class.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

public class RectanglePainter extends BaseTwoPointsDrawingPainter<RectangleModel, RectanglePainter> {
    private final DrawingMarkerPainter markerPainter;

    public RectanglePainter(RectangleModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        // The marker calls below pair points[0] with the model's first point and points[1] with
        // its second.
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(model, timeConverter, priceConverter, priceProvider);
        ChartRectangle rectangle = CommonPainterUtils.getRectangle(points);
        // A rectangle that fails the validity check is not drawn at all, so neither markers nor
        // outline appear for it.
        if (!CommonPainterUtils.isValidRectangle(rectangle)) {
            return;
        }

        int lineWidth = model.getLineStyle().getWidth();
        // Stroke and color are set before the markers, so the markers and the outline share the
        // model's line width and color.
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());
        // Marker positions are rounded from the double point coordinates to whole pixels.
        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, ChartMath.roundToInt(points[0].getX()),
                ChartMath.roundToInt(points[0].getY()));
        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth,
                ChartMath.roundToInt(points[1].getX()), ChartMath.roundToInt(points[1].getY()));
        g.draw(rectangle);
        // The fill reuses the line color with the background alpha and is painted after the
        // outline, so it lies over it.
        if (model.getBackground().isEnabled()) {
            g.setColor(model.getColor(), model.getBackground().getAlpha());
            g.fill(rectangle);
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        if (!model.getBackground().isEnabled()) {
            return;
        }

        // Here the rectangle is built straight from the model and drawing info rather than from
        // converted points.
        ChartRectangle rectangle = CommonPainterUtils.getRectangle(model, drawingInfo);
        if (!CommonPainterUtils.isValidRectangle(rectangle)) {
            return;
        }

        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
        g.setColor(model.getColor(), model.getBackground().getAlpha());
        g.fill(rectangle);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.RECTANGLE, DrawingPaintersMessageBundle.RECTANGLE_AT,
                DrawingPaintersMessageBundle.RECTANGLE_FROM, fullName, dateTimePattern);
    }
}
