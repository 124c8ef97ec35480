/*
 * Draws a PrimitiveLine on a chart canvas and reports its price range and its price at a bar.
 * paint turns the two bar and price anchors into pixels, stretches the segment according to its
 * extension setting, and then strokes it with the primitive's color, line style and width. A NaN
 * price or an invalid coordinate at any step ends painting without drawing anything.
 * getMinMaxPrices and getReferencePrice work in bar space only and clip to the line's own bar
 * span.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class PrimitiveLinePainter implements PrimitivePainter {
    @Override
    public void paint(IGraphicPrimitive primitive, ChartCanvas g, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider)
    {
        // The cast assumes this painter only receives PrimitiveLine instances; any other primitive
        // throws ClassCastException.
        PrimitiveLine primitiveLine  = (PrimitiveLine) primitive;
        ChartLine line = getLine(primitiveLine, timeConverter, priceConverter, priceProvider);
        if (!line.isValid())
            return;

        // Extension runs only after the validity check, so intersections are computed only for a
        // line with finite pixel ends, and the canvas size bounds the extension.
        ChartLine extendedLine = PrimitiveUtils.getExtendedLine(line, g.getWidth(), g.getHeight(), primitiveLine.getExtend());
        if (!extendedLine.isValid())
            return;

        g.setPaint(primitiveLine.getColor().toColor());
        g.setStroke(primitiveLine.getLineStyle().getLineStroke(), primitiveLine.getWidth());
        CommonPainterUtils.drawLine(g, extendedLine);
    }

    private static ChartLine getLine(PrimitiveLine primitive, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider referencePrice)
    {
        // A NaN price short-circuits here, before any axis conversion.
        if (Double.isNaN(primitive.getY1()) || Double.isNaN(primitive.getY2()))
            return ChartLine.INVALID_LINE;

        // getXCoord is called with convertToVisible true, so each stored bar index is mapped to a
        // visible index before its pixel position is computed.
        double x1 = PrimitiveUtils.getXCoord(timeConverter, primitive.getStartAlignment(), primitive.getStartBar(), true);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(primitive.getY1(), priceConverter, referencePrice);
        double x2 = PrimitiveUtils.getXCoord(timeConverter, primitive.getEndAlignment(), primitive.getEndBar(), true);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(primitive.getY2(), priceConverter, referencePrice);

        return ChartConverter.isValidDoubles(x1, y1, x2, y2) ?
            new ChartLine(x1, y1, x2, y2) : ChartLine.INVALID_LINE;
    }

    @Override
    public MinMaxPair getMinMaxPrices(IGraphicPrimitive primitive, int startBar, int endBar, PriceAxisConverter priceConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        PrimitiveLine line = (PrimitiveLine) primitive;
        // Returns empty when the line lies outside [startBar, endBar] or when either price is NaN,
        // as paint draws no such line.
        if (endBar < line.getStartBar() || startBar > line.getEndBar() || Double.isNaN(line.getY1()) || Double.isNaN(line.getY2()))
            return MinMaxPair.EMPTY_PAIR;
        // When the two anchor times are equal, the stored prices y1 and y2 are passed directly
        // with the full requested range instead of being evaluated at clipped bars.
        if (line.getX1() == line.getX2())
            return MinMaxPair.createAuto(line.getY1(), line.getY2(), startBar, endBar);

        // Clips the requested range to the line's span. For example, a line over bars 10..50
        // queried for 30..80 is evaluated with getPrice at bars 30 and 50.
        int startBarToCheck = Math.max(startBar, line.getStartBar());
        int endBarToCheck = Math.min(endBar, line.getEndBar());
        double startPrice = line.getPrice(startBarToCheck);
        double endPrice = line.getPrice(endBarToCheck);
        return MinMaxPair.createAuto(startPrice, endPrice, startBarToCheck, endBarToCheck);
    }

    @Override
    public Double getReferencePrice(IGraphicPrimitive primitive, int bar) {
        PrimitiveLine line = (PrimitiveLine) primitive;
        // Outside the line's bar span the result is NaN, boxed as a Double.
        return bar < line.getStartBar() || bar > line.getEndBar() ? Double.NaN : line.getPrice(bar);
    }

}
