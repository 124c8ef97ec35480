/*
 * Supplies the second line of a flat top/bottom channel to BaseChannelPainter: a horizontal line
 * spanning the two anchor times at the price of the second point plus the model height. It returns
 * ChartLine.INVALID_LINE when either point is invalid, the height is NaN, or a time converts to an
 * invalid pixel value. When a price fails to convert, it returns a flat line at the price model's
 * pixelsAmount instead.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class FlatTopBottomPainter extends BaseChannelPainter<FlatTopBottomModel, FlatTopBottomPainter> {
    public FlatTopBottomPainter(FlatTopBottomModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

    @Override
    public ChartLine getSecondLine(FlatTopBottomModel model,
                                   TimeAxisConverter timeConverter,
                                   PriceAxisConverter priceConverter,
                                   ReferencePriceProvider priceProvider) {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();
        if (!firstPoint.isValid() || !secondPoint.isValid() || Double.isNaN(model.getHeight()))
            return ChartLine.INVALID_LINE;

        double firstX = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        // A converted time is rejected when it fails isValidDouble or equals either int extreme.
        // The same check is applied to the second time below.
        if (!ChartConverter.isValidDouble(firstX) || firstX == Integer.MAX_VALUE || firstX == Integer.MIN_VALUE) {
            return ChartLine.INVALID_LINE;
        }
        double secondX = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        if (!ChartConverter.isValidDouble(secondX) || secondX == Integer.MAX_VALUE || secondX == Integer.MIN_VALUE) {
            return ChartLine.INVALID_LINE;
        }

        // pixelsAmount comes from the price axis model and serves as the y of the fallback line
        // when a price does not convert.
        double pixelsAmount = priceConverter.getModel().getPixelsAmount();

        double secondYWithDiff = ChartConverter.convertPriceToPixelsAsDouble(
                secondPoint.getPrice() + model.getHeight(), priceConverter, priceProvider);

        if (!ChartConverter.isValidDouble(secondYWithDiff)) {
            return new ChartLine(firstX, pixelsAmount, secondX, pixelsAmount);
        }

        // The first price must also convert; if it does not, the same fallback line is returned.
        double firstY = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        if (!ChartConverter.isValidDouble(firstY)) {
            return new ChartLine(firstX, pixelsAmount, secondX, pixelsAmount);
        }

        // Both ends share secondYWithDiff, so the line stays flat whatever the first price is.
        // Example: a second price of 100 with height 5 puts the line at the pixel y of 105, from
        // firstX to secondX.
        return new ChartLine(firstX, secondYWithDiff, secondX, secondYWithDiff);
    }
}
