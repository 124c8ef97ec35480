/*
 * Paints an oval defined by two drawing points: the first point's x and the second point's y fix
 * the centre, and the extent is chosen so the edge passes through both points. paint converts both
 * points to integer pixels and, only when all four coordinates are valid, draws both markers and
 * the outline. paintHighlight repeats the conversion and fills the same bounds with translucent
 * colour when the highlighter is enabled. setPoint writes index 0 to the first point and index 1
 * to the second, and getDescription and compareTo read the same pair.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartArea;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  Painter for {@link InscribedOvalPainter Inscribed oval} drawing.
 */
public class InscribedOvalPainter extends CommonDrawingPainter<InscribedOvalModel, InscribedOvalPainter> {

    /**
     * Paints a marker at each of the two defining points during paint.
     */
    private final DrawingMarkerPainter markerPainter;

    public InscribedOvalPainter(InscribedOvalModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        // Index 0 is the first point and index 1 the second; each case returns, so only other
        // indexes reach the exception below, after super.setPoint has already run.
        switch (index) {
            case (0): {
                DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                return;
            }
            case (1): {
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                return;
            }
        }
        throw new IllegalStateException("Unexpected point index: " + index);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        InscribedOvalModel model = getModel();

        DrawingPoint p1 = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p1, timeAxisConverter);
        int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, drawingInfo.getReferencePriceProvider());

        DrawingPoint p2 = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p2, timeAxisConverter);
        int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, drawingInfo.getReferencePriceProvider());

        // A single invalid coordinate skips all drawing, markers included.
        if (ChartConverter.isValidIntegers(x1, y1, x2, y2)) {
            ChartRectangle bounds = getBoundingRectangle(x1, y1, x2, y2);
            LineStyle lineStyle = model.getLineStyle();
            int width = lineStyle.getWidth();
            g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
            g.setColor(model.getColor());
            // Markers are painted before the outline, so the oval lies on top of them; both use
            // the stroke width set just above.
            markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), width, x1, y1);
            markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), width, x2, y2);
            g.drawOval(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }

    @Override
    public void paintHighlight(ChartCanvas gcs, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        // The converters are already fetched at this point, but nothing is drawn when the
        // highlighter is off.
        if (!model.getHighlighter().isEnabled()) {
            return;
        }
        InscribedOvalModel model = getModel();

        DrawingPoint p1 = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p1, timeAxisConverter);
        int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, drawingInfo.getReferencePriceProvider());

        DrawingPoint p2 = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p2, timeAxisConverter);
        int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, drawingInfo.getReferencePriceProvider());

        if (ChartConverter.isValidIntegers(x1, y1, x2, y2)) {
            ChartRectangle bounds = getBoundingRectangle(x1, y1, x2, y2);
            // The fill uses the model colour at the highlighter's alpha and draws no markers or
            // outline.
            gcs.setColor(model.getColor(), model.getHighlighter().getAlpha());
            gcs.fillOval(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }
    
    /**
     * Clips a shape to a rectangle covering x from -1 to the canvas width and y from -1 to its
     * height, returning the intersection as a new area rather than altering the shape.
     */
    public static ChartShape removedPartsOutsideOfCanvas(ChartCanvas g, ChartShape shape) {
        ChartRectangle chartRectangle = new ChartRectangle(-1, -1, g.getWidth() + 1, g.getHeight() + 1);
        return new ChartArea(shape, chartRectangle, ChartArea.Operation.INTERSECT);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.INSCRIBED_OVAL);
        }

        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        // The earlier of the two times is always shown as the start date and the later as the end,
        // whatever order the points were placed in.
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));

        return L10N.getMessage(DrawingPaintersMessageBundle.INSCRIBED_OVAL_FROM, new Object[]{fromDate, toDate});
    }

    @Override
    public int compareTo(InscribedOvalPainter other) {
        // Orders painters by first point, falling back to the second point only when the first
        // points compare equal.
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), other.model.getFirstPoint());
        if (compare == 0) {
            compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), other.model.getSecondPoint());
        }
        return compare;
    }


    // bounds of the oval centred at (x1, y2) that passes through both (x1, y1) and (x2, y2)
    public static ChartRectangle getBoundingRectangle(int x1, int y1, int x2, int y2) {
        // Coincident points would give a zero-size rectangle, so they get a 1×1 box at the point
        // instead; if only x or only y match, the width or height below is still 0.
        if (x1 == x2 && y1 == y2) {
            return new ChartRectangle(x1, y1, 1, 1);
        }
        // The half-extents are |x2 - x1| and |y2 - y1|; for (10, 20) and (40, 60) they are 30 and
        // 40, giving x = -20, y = 20, width 60 and height 80.
        return new ChartRectangle(x1 - Math.abs(x2 - x1), y2 - Math.abs(y2 - y1), 2 * Math.abs(x2 - x1), 2 * Math.abs(y2 - y1), 0);
    }
}
