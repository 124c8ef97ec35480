/*
 * Supplies the second line of a two-line channel drawing whose painting is handled by
 * BaseChannelPainter, which gets the model and marker painter from the constructor. getSecondLine
 * copies the direction and length of the first-to-second anchor segment and centres that copy on
 * the third anchor. setPoint stores edits to any of the three anchors in the model that
 * getSecondLine reads. The two private checks decide when the result is ChartLine.INVALID_LINE.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

/**
 * Responsible for painting parallel lines: the second line is parallel to the first one and centered at the third point
 */
public class ParallelLinesPainter extends BaseChannelPainter<ParallelLinesModel, ParallelLinesPainter> {

    public ParallelLinesPainter(ParallelLinesModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

    @Override
    public ChartLine getSecondLine(ParallelLinesModel model, TimeAxisConverter timeConverter,
                                   PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();
        DrawingPoint thirdPoint = model.getThirdPoint();

        // A NaN price on any anchor makes the line invalid before any time is converted.
        if (isNotValidPrice(firstPoint) || isNotValidPrice(secondPoint) || isNotValidPrice(thirdPoint)) {
            return ChartLine.INVALID_LINE;
        }

        // Each time is converted and checked on its own, and the method returns at the first one
        // that fails.
        double x1Time = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        if (isNotValidTime(x1Time)) {
            return ChartLine.INVALID_LINE;
        }

        double x2Time = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        if (isNotValidTime(x2Time)) {
            return ChartLine.INVALID_LINE;
        }

        double x3Time = ChartConverter.convertTimeToPixelsAsDouble(thirdPoint.getTime(), timeConverter);
        if (isNotValidTime(x3Time)) {
            return ChartLine.INVALID_LINE;
        }

        double y1Price = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        double y2Price = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, priceProvider);
        double y3Price = ChartConverter.convertPriceToPixelsAsDouble(thirdPoint.getPrice(), priceConverter, priceProvider);
        // Half of the first-to-second offset is applied on either side of the third point, so the
        // result has the first segment's direction and length. Example: anchors (0, 100), (40, 80)
        // and (20, 150) give diffX 20, diffY -10 and a line from (0, 160) to (40, 140).
        double diffX = (x2Time - x1Time) / 2;
        double diffY = (y2Price - y1Price) / 2;

        return new ChartLine(x3Time - diffX, y3Price - diffY, x3Time + diffX, y3Price + diffY);
    }

    /**
     * Applies to time positions only; prices are checked just for NaN, and their converted pixel
     * values are not checked.
     */
    private static boolean isNotValidTime(double timePixelPosition) {
        return !ChartConverter.isValidDouble(timePixelPosition) ||
                timePixelPosition == Integer.MAX_VALUE ||
                timePixelPosition == Integer.MIN_VALUE;
    }

    private static boolean isNotValidPrice(DrawingPoint drawingPoint) {
        return Double.isNaN(drawingPoint.getPrice());
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        // Runs the inherited handling, then writes time and price into the model point for index
        // 0, 1 or 2; any other index throws IllegalStateException.
        super.setPoint(pointIndex, time, price);

        switch (pointIndex) {
        case 0:
            DrawingPoint firstPoint = model.getFirstPoint();
            firstPoint.setPrice(price);
            firstPoint.setTime(time);
            break;
        case 1:
            DrawingPoint secondPoint = model.getSecondPoint();
            secondPoint.setPrice(price);
            secondPoint.setTime(time);
            break;
        case 2:
            DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
            break;
        default:
            throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }
}
