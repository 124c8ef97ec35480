/*
 * Builds a price-range drawing: a horizontal line at each point's price spanning the time between
 * the two points, a vertical connector at their horizontal midpoint, an arrow pointing up or down,
 * and a text giving the price change with its percentage. isRangeRise compares the two prices and
 * decides which horizontal line each enable flag controls and which way the arrow turns. getLines
 * returns no lines until both points are valid.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.PriceRangeModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PriceRangePainter extends BaseRangeWithTwoLinesPainter<PriceRangeModel, PriceRangePainter> {

    public PriceRangePainter(PriceRangeModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

    @Override
    public List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider priceProvider) {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();
        if (!firstPoint.isValid() || !secondPoint.isValid()) {
            return Collections.emptyList();
        }
        // line1 runs from the first point to the second point's time at the first price; line2
        // runs from the second point back to the first point's time at the second price.
        ChartLine line1 = CommonPainterUtils.getLine(
            firstPoint,
            new DrawingPoint(firstPoint.getPrice(), secondPoint.getTime()),
            timeConverter, priceConverter, priceProvider, 0.0
        );
        ChartLine line2 = CommonPainterUtils.getLine(
            secondPoint,
            new DrawingPoint(secondPoint.getPrice(), firstPoint.getTime()),
            timeConverter, priceConverter, priceProvider, 0.0
        );
        // The connector stands halfway between the two points' x, so 100 and 300 give 200, and
        // runs from the first price's row to the second's.
        double xLine3 = line1.getX1() + (line2.getX1() - line1.getX1()) / 2;
        ChartLine line3 = new ChartLine(xLine3, line1.getY1(), xLine3, line2.getY1());
        List<ChartLine> lines = new ArrayList<>();
        // The first flag always governs the line at the higher price and the second flag the lower
        // one: on a rise that is line2, otherwise line1.
        if (model.isFirstLineEnabled()) {
            lines.add(isRangeRise() ? line2 : line1);
        }
        if (model.isSecondLineEnabled()) {
            lines.add(isRangeRise() ? line1 : line2);
        }
        // The vertical connector is added whatever the flags say.
        lines.add(line3);
        return lines;
    }

    @Override
    protected void drawArrow(ChartCanvas g, ChartLine arrowLine, int width) {
        boolean arrowUp = isRangeRise();
        int x = ChartMath.roundToInt(arrowLine.getX1());
        // On a rise the marker moves half the arrow size down from the line's end y and turns by
        // -π/2; otherwise it moves up and turns by π/2.
        int y = ChartMath.roundToInt(arrowUp ? arrowLine.getY2() + HALF_BASE_ARROW_SIZE : arrowLine.getY2() - HALF_BASE_ARROW_SIZE);
        CommonPainterUtils.paintMarker(g, markerPainter, DrawingMarkerStyle.SOLID_ARROW, arrowUp ? -Math.PI / 2 : Math.PI / 2, width, x, y);
    }

    protected boolean isRangeRise() {
        // The comparison is strict, so equal prices count as a fall.
        return model.getFirstPoint().getPrice() < model.getSecondPoint().getPrice();
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.PRICE_RANGE, DrawingPaintersMessageBundle.PRICE_RANGE_FROM,
            fullName, dateTimePattern);
    }

    @Override
    public String getDataString(DrawingInfo drawingInfo) {
        double price1 = model.getFirstPoint().getPrice();
        double price2 = model.getSecondPoint().getPrice();
        double maxPrice = Math.max(price1, price2);
        // The change is signed and the percentage is taken against the larger price: 100 to 110
        // gives 10 over 110, printed as 10.00 (9.1%).
        double priceRange = price2 - price1;
        double percent = priceRange / maxPrice;
        // Pick the number of decimal places from the magnitude of each value.
        int priceDecimalPlaces = getDecimalPlaces(Math.abs(priceRange));
        // The fraction's places minus one are used for the value after it is multiplied by 100, so
        // 1.0000 to 1.0005 prints 0.0005 (0.050%).
        int percentDecimalPlaces = getDecimalPlaces(Math.abs(percent)) - 1;
        String format = "%." + priceDecimalPlaces + "f (%." + percentDecimalPlaces + "f%%)";
        return String.format(format, priceRange, percent * 100);
    }

    private static int getDecimalPlaces(double number) {
        // NaN fails both comparisons and gets 2 places.
        if (Math.abs(number) < 0.001) return 4;
        if (Math.abs(number) < 0.01) return 3;
        return 2;
    }

}
