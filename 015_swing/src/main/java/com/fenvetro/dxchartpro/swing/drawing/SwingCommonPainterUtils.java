/*
 * Static helpers that convert a time and price to a pixel Point, and that shift a two-point
 * drawing by a mouse offset while keeping the price gap between its points.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Point;

public final class SwingCommonPainterUtils {

    private SwingCommonPainterUtils() {
    }

    /**
     * Moves both points by the pixel offset from selectionPoint to downPoint, measured from the
     * line's pixel ends. The line should describe the drawing's state where that offset starts,
     * and an invalid or null line leaves the points untouched.
     */
    public static void dragByMouse(Point selectionPoint, Point downPoint, ChartLine line, DrawingPoint firstDrawingPoint, DrawingPoint secondDrawingPoint, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        if (line == null || !line.isValid()) {
            return;
        }
        int deltaX = downPoint.x - selectionPoint.x;
        int deltaY = downPoint.y - selectionPoint.y;

        // Each new time comes from its line end's X plus deltaX, truncated to int before
        // conversion; the first point pairs with X1 and the second with X2.
        firstDrawingPoint.setTime(ChartConverter.convertPixelsToTime((int) (deltaX + line.getX1()), timeAxisConverter));
        secondDrawingPoint.setTime(ChartConverter.convertPixelsToTime((int) (deltaX + line.getX2()), timeAxisConverter));

        DrawingPoint firstPoint, secondPoint;
        double startYToHigherPrice;
        // Only the higher-priced point is converted back from pixels, and the other point is
        // shifted by the same price change. For example, prices 110 and 100 with the higher moved
        // to 112 leave the lower at 102. Equal prices fall to the else branch.
        if (firstDrawingPoint.getPrice() > secondDrawingPoint.getPrice()) {
            firstPoint = firstDrawingPoint;
            secondPoint = secondDrawingPoint;
            startYToHigherPrice = line.getY1();
        } else {
            firstPoint = secondDrawingPoint;
            secondPoint = firstDrawingPoint;
            startYToHigherPrice = line.getY2();
        }

        double oldHigherPrice = firstPoint.getPrice();
        firstPoint.setPrice(ChartConverter.convertPixelsToPrice((int) (deltaY + startYToHigherPrice), priceAxisConverter, referencePriceProvider));
        secondPoint.setPrice(secondPoint.getPrice() + firstPoint.getPrice() - oldHigherPrice);
    }

    public static Point toPoint(DrawingPoint drawingPoint, TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider priceProvider) {
        return toPoint(drawingPoint.getTime(), drawingPoint.getPrice(), timeAxis, priceAxis, priceProvider);
    }

    /**
     * Each axis is converted separately, and ChartConverter supplies the integer pixel values.
     */
    public static Point toPoint(long time, double price, TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider priceProvider) {
        int resultX = ChartConverter.convertTimeToPixels(time, timeAxis);
        int resultY = ChartConverter.convertPriceToPixels(price, priceAxis, priceProvider);
        return new Point(resultX, resultY);
    }
}
