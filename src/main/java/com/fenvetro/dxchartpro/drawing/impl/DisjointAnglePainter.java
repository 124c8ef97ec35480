/*
 * Channel painter whose second line takes the vertical change between the two points with the
 * opposite sign, anchored at the second point's price plus the model's height. Any invalid input
 * yields ChartLine.INVALID_LINE. If only the price conversions fail, it falls back to a flat line.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class DisjointAnglePainter extends BaseChannelPainter<DisjointAngleModel, DisjointAnglePainter> {

    public DisjointAnglePainter(DisjointAngleModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

    @Override
    public ChartLine getSecondLine(DisjointAngleModel model, TimeAxisConverter timeConverter,
                                  PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider)
    {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();
        // A NaN height is treated like an invalid point.
        if (!firstPoint.isValid() || !secondPoint.isValid() || Double.isNaN(model.getHeight())) {
            return ChartLine.INVALID_LINE;
        }

        double firstX = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        // Besides invalid doubles, an x exactly equal to Integer.MAX_VALUE or Integer.MIN_VALUE is
        // rejected.
        if (!ChartConverter.isValidDouble(firstX) || firstX == Integer.MAX_VALUE || firstX == Integer.MIN_VALUE) {
            return ChartLine.INVALID_LINE;
        }

        double secondX = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        if (!ChartConverter.isValidDouble(secondX) || secondX == Integer.MAX_VALUE || secondX == Integer.MIN_VALUE) {
            return ChartLine.INVALID_LINE;
        }

        // startY and firstY are the pixel y values of the two points' prices; secondY is the pixel
        // y of the second price plus the height.
        double startY = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        double firstY = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, priceProvider);
        double secondY = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice() + model.getHeight(),
                priceConverter, priceProvider);

        if (ChartConverter.isValidDoubles(secondY, startY, firstY)) {
            // The line ends at secondY at the second x and starts at secondY + (firstY - startY)
            // at the first x. With startY 200, firstY 100 and secondY 150, it runs from y 50 to y
            // 150, the reverse of the points' 200 to 100 direction.
            return new ChartLine(firstX, firstY - startY + secondY, secondX, secondY);
        } else {
            // fall back to a horizontal line at the bottom edge of the price axis
            double pixelsAmount = priceConverter.getModel().getPixelsAmount();
            return new ChartLine(firstX, pixelsAmount, secondX, pixelsAmount);
        }
    }
}
