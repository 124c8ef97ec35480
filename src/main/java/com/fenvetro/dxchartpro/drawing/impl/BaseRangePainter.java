/*
 * Base for two-point range drawings that write a multi-line text block next to the second point.
 * drawDataString centres each line horizontally between the two points, puts the block above the
 * second point when its price is higher and below it otherwise, and records the block's pixel size
 * in extension. getExtensionRect rebuilds the block's rectangle from the model points and that
 * stored size, so it returns null until drawDataString has completed once. It then reflects the
 * size from the most recent paint.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Dimension;
import java.util.List;

public abstract class BaseRangePainter<M extends BaseTwoPointsWithBackgroundLineModel, P extends BaseRangePainter<M, P>> extends BaseTwoPointsDrawingPainter<M, P> {
    /**
     * Vertical gap in pixels used in the text block layout.
     */
    private static final int TEXT_MARGIN = 2;

    protected final DrawingMarkerPainter markerPainter;
    /**
     * Width and height of the last drawn text block. It is null before the first successful
     * drawDataString.
     */
    protected Dimension extension;

    public BaseRangePainter(M model, DrawingMarkerPainter markerPainter) {
        // Two points with equal times disallowed, so the second point's time is nudged off the
        // first's.
        super(model, 2, false);
        this.markerPainter = markerPainter;
    }

    public abstract List<ChartLine> getLines(
            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider);

    protected void drawDataString(String dataString, ChartCanvas g, DrawingInfo drawingInfo) {
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel((BaseTwoPointsLineModel) model, drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter(), drawingInfo.getReferencePriceProvider());
        // Invalid or missing points leave extension unchanged.
        if (points.length < 2 || !points[0].isValid() || !points[1].isValid()) {
            return;
        }
        // A higher second price places the text above the second point.
        boolean isTopEndPoint = model.getSecondPoint().getPrice() > model.getFirstPoint().getPrice();
        String[] splittedStrings = dataString.split("\n");
        double strHeight = g.getStringsHeight(splittedStrings[0]);
        // Example: three lines, strHeight 10, second point y 200. Above, y = 200 - 4 - 2*12 = 172.
        // Below, y = 200 + 2 + 10 = 212.
        int y = ChartMath.roundToInt(isTopEndPoint ?
                points[1].getY() - 4 - (splittedStrings.length - 1) * (strHeight + TEXT_MARGIN) :
                points[1].getY() + TEXT_MARGIN + strHeight);

        // For the same example, the height above is 200 - 172 + 10 = 38, and below it is 2 + 3*12
        // = 38.
        int extensionHeight = isTopEndPoint ?
                ChartMath.roundToInt(points[1].getY() - y + strHeight) :
                ChartMath.roundToInt(TEXT_MARGIN + splittedStrings.length * (strHeight + TEXT_MARGIN));
        double extensionWidth = 0;
        for (String descriptionString : splittedStrings) {
            double strWidth = g.getStringsWidth(descriptionString);
            extensionWidth = Math.max(extensionWidth, strWidth);
            // Each line is centred on the midpoint of the two points' x coordinates using its own
            // width.
            int x = ChartMath.roundToInt((points[0].getX() + points[1].getX() - strWidth) / 2.);
            g.drawString(descriptionString, x, y);
            // Lines advance by strHeight alone, without TEXT_MARGIN.
            y = y + ChartMath.roundToInt(strHeight);
        }
        // Width is the widest line, so the rectangle covers every line.
        extension = new Dimension(ChartMath.roundToInt(extensionWidth), extensionHeight);
    }

    public ChartRectangle getExtensionRect(
            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        if (extension == null) {
            return null;
        }
        // Positions are recomputed from the model so the rectangle follows the points under the
        // converters passed in.
        int startPointX = ChartConverter.convertTimeToPixels(model.getFirstPoint(), timeAxisConverter);
        int startPointY = ChartMath.roundToInt(ChartConverter.convertPriceToPixels(
                model.getFirstPoint(), priceAxisConverter, referencePriceProvider));

        int endPointX = ChartConverter.convertTimeToPixels(model.getSecondPoint(), timeAxisConverter);
        int endPointY = ChartMath.roundToInt(ChartConverter.convertPriceToPixels(
                model.getSecondPoint(), priceAxisConverter, referencePriceProvider));


        int rectWidth = Math.abs(startPointX - endPointX);
        int x = Math.min(startPointX, endPointX);
        // Centres the stored width between the two x positions, e.g. span 100 and width 60 shift x
        // by 20.
        x = x + (rectWidth - extension.width) / 2;
        // A smaller pixel y means the second point is higher on screen, so the rectangle ends at
        // it.
        boolean useTopEndPoint = endPointY < startPointY;
        if (useTopEndPoint) {
            return new ChartRectangle(
                    x,
                    endPointY - extension.height,
                    extension.width,
                    extension.height
            );
        }
        // Otherwise the rectangle starts at the second point's y and extends downward.
        return new ChartRectangle(x, endPointY, extension.width, extension.height);
    }

    public Dimension getExtension() {
        return extension;
    }
}
