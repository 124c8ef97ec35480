/*
 * Paints a straight line primitive between two bar/price points, extended to the canvas according
 * to its extend setting, and reports the prices it covers. paint converts the endpoints to pixels
 * with getLine, extends the result, and draws it with the line's colour, stroke style and width,
 * skipping any line that is invalid before or after extension. getMinMaxPrices and
 * getReferencePrice work in price space using the line's own getPrice, limited to its bar span.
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

import org.jetbrains.annotations.NotNull;

/**
 * Draws instances of primitive {@link PrimitiveLine}.
 */
public class PrimitiveLinePainter implements PrimitivePainter {

    @Override
    public void paint(
            IGraphicPrimitive primitive,
            ChartCanvas g,
            TimeAxisConverter timeConverter,
            PriceAxisConverter priceConverter,
            ReferencePriceProvider referencePrice)
    {
        PrimitiveLine primitiveLine = (PrimitiveLine) primitive;

        // NaN prices or non-finite pixel coordinates produce INVALID_LINE, which stops painting.
        final ChartLine line = getLine(primitiveLine, timeConverter, priceConverter, referencePrice);

        if (!line.isValid()) {
            return;
        }

        // The extended line is checked again because extension can also return an invalid line.
        final ChartLine extendedLine = PrimitiveUtils.getExtendedLine(
                line,
                g.getWidth(),
                g.getHeight(),
                primitiveLine.getExtend());

        if (!extendedLine.isValid()) {
            return;
        }

        g.setPaint(primitiveLine.getColor().toColor());
        g.setStroke(primitiveLine.getLineStyle().getLineStroke(), primitiveLine.getWidth());

        CommonPainterUtils.drawLine(g, extendedLine);
    }

    private static ChartLine getLine(
            final PrimitiveLine primitive,
            final TimeAxisConverter timeConverter,
            final PriceAxisConverter priceConverter,
            final ReferencePriceProvider referencePrice)
    {
        if (Double.isNaN(primitive.getY1()) || Double.isNaN(primitive.getY2())) {
            return ChartLine.INVALID_LINE;
        }

        final double x1 = PrimitiveUtils.getXCoord(
                timeConverter, primitive.getStartAlignment(), primitive.getStartBar(), true);
        final double y1 = ChartConverter.convertPriceToPixelsAsDouble(
                primitive.getY1(), priceConverter, referencePrice);

        final double x2 = PrimitiveUtils.getXCoord(
                timeConverter, primitive.getEndAlignment(), primitive.getEndBar(), true);
        final double y2 = ChartConverter.convertPriceToPixelsAsDouble(
                primitive.getY2(), priceConverter, referencePrice);

        // Any non-finite coordinate from the conversions makes the whole line invalid.
        return ChartConverter.isValidDoubles(x1, y1, x2, y2)
                ? new ChartLine(x1, y1, x2, y2) : ChartLine.INVALID_LINE;
    }

    @NotNull
    @Override
    public MinMaxPair getMinMaxPrices(
            IGraphicPrimitive primitive,
            int startBar, int endBar,
            PriceAxisConverter priceConverter)
    {
        PrimitiveLine line = (PrimitiveLine)primitive;

        // The result is empty when the requested range and the line's bar span do not overlap; for
        // example, a line over bars 10 to 20 with a request for 25 to 30.
        if (endBar < line.getStartBar() || startBar > line.getEndBar())
            return MinMaxPair.EMPTY_PAIR;

        // Empty if either price is NaN, matching the painter which does not draw such a line.
        if (Double.isNaN(line.getY1()) || Double.isNaN(line.getY2())) {
            return MinMaxPair.EMPTY_PAIR;
        }

        // With equal x values, both stored prices are returned directly over the requested range,
        // without clamping it to the line's span.
        if (line.getX1() == line.getX2()) {
            return MinMaxPair.createAuto(line.getY1(), line.getY2(), startBar, endBar);
        }

        // clamp the requested range to the bars covered by the line
        startBar = Math.max(startBar, line.getStartBar());
        endBar = Math.min(endBar, line.getEndBar());

        // A straight line reaches its extremes at its ends, so sampling the clamped ends is
        // enough; a line over bars 10 to 20 with a request for 5 to 15 samples bars 10 and 15.
        double startPrice = line.getPrice(startBar);
        double endPrice = line.getPrice(endBar);

        return MinMaxPair.createAuto(startPrice, endPrice, startBar, endBar);
    }

    @Override
    public Double getReferencePrice(IGraphicPrimitive primitive, int bar) {
        PrimitiveLine line = (PrimitiveLine)primitive;
        // Outside the line's bar span the reference price is NaN.
        return bar >= line.getStartBar() && bar <= line.getEndBar() ? line.getPrice(bar) : Double.NaN;
    }
}
