/*
 * Draws a straight segment between two time/price points, optionally extended past either end to
 * the canvas edge. paint converts the points to pixels in getLine and checks validity before and
 * after extending. getPrice interpolates a price at any bar and honors the extension, and
 * getMinMaxPrices uses it to report one price per covered bar, or the full span when both ends
 * share a time.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.data.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItem;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import org.jetbrains.annotations.NotNull;

public class PrimitiveLine extends PrimitiveTwoPointsFigure implements ScriptArrayItem<PrimitiveLine> {
    /**
     * Placeholder line: NaN prices make getLine invalid, and start bar Integer.MAX_VALUE above end
     * bar Integer.MIN_VALUE makes getMinMaxPrices empty for every bar.
     */
    public static final PrimitiveLine EMPTY_LINE = new PrimitiveLine(Integer.MAX_VALUE, Long.MAX_VALUE, Double.NaN,
        Integer.MIN_VALUE, Long.MIN_VALUE, Double.NaN, null, null, null, 0);

    public PrimitiveLine(int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
        PrimitiveLineExtension extend, ChartColor color, IndicatorPlotLineStyle lineStyle, int width)
    {
        super(startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, lineStyle, width, false);
    }

    public PrimitiveLine(PrimitiveLine line) {
        this(line.getStartBar(), line.getX1(), line.getY1(), line.getEndBar(), line.getX2(), line.getY2(),
            line.getExtend(), line.getColor(), line.getLineStyle(), line.getWidth());
    }

    public GraphPrimitiveType getType() {
        return GraphPrimitiveType.LINE;
    }

    public void paint(ChartCanvas g, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider)
    {
        ChartLine line = getLine(timeConverter, priceConverter, priceProvider);
        // Catches NaN prices or pixel coordinates rejected by the converter before any extension
        // work.
        if (!line.isValid())
            return;

        line = getExtendedLine(line, g.getWidth(), g.getHeight(), getExtend());
        // Extension can still leave nothing drawable, so validity is checked again.
        if (!line.isValid())
            return;

        g.setPaint(getColor().toColor());
        g.setStroke(getLineStyle().getLineStroke(), getWidth());
        CommonPainterUtils.drawLine(g, line);
    }

    public MinMaxPair getMinMaxPrices(int bar) {
        if (bar < getStartBar() || bar > getEndBar())
            return MinMaxPair.EMPTY_PAIR;

        // Both ends at the same time make a vertical line, which covers its whole price span
        // rather than a single interpolated price.
        if (getX1() == getX2())
            return MinMaxPair.create(Math.min(getY1(), getY2()), Math.max(getY1(), getY2()));
        double barPrice = getPrice(bar);
        return MinMaxPair.create(barPrice, barPrice);
    }

    public double getPrice(int bar) {
        // Outside the bar range a price exists only on an extended side: LEFT or BOTH allows bars
        // before the start, RIGHT or BOTH bars after the end; otherwise NaN.
        if (bar < getStartBar() && getExtend() != PrimitiveLineExtension.BOTH &&
            getExtend() != PrimitiveLineExtension.LEFT)
            return Double.NaN;

        if (bar > getEndBar() && getExtend() != PrimitiveLineExtension.BOTH &&
            getExtend() != PrimitiveLineExtension.RIGHT)
            return Double.NaN;

        // Equal start and end bars would divide by zero, so no price is defined.
        if (getStartBar() == getEndBar())
            return Double.NaN;

        // The arithmetic is done in double, so nothing is truncated. Example: bar 10 at 100 and
        // bar 20 at 120 give 110 at bar 15, and 130 at bar 25 when extended right.
        return getY1() + (getY2() - getY1()) * (bar - getStartBar()) / (getEndBar() - getStartBar());
    }

    private ChartLine getLine(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider referencePrice)
    {
        if (Double.isNaN(getY1()) || Double.isNaN(getY2()))
            return ChartLine.INVALID_LINE;

        double x1 = timeConverter.convertTimeToPixels(getX1());
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(getY1(), priceConverter, referencePrice);
        double x2 = timeConverter.convertTimeToPixels(getX2());
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(getY2(), priceConverter, referencePrice);

        // A single bad coordinate invalidates the whole line.
        return ChartConverter.isValidDoubles(new double[]{x1, y1, x2, y2}) ? new ChartLine(x1, y1, x2, y2)
            : ChartLine.INVALID_LINE;
    }

    @Override
    public int compareTo(@NotNull PrimitiveLine o) {
        // Lines have no ordering; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PrimitiveLine)) return false;
        PrimitiveLine other = (PrimitiveLine) o;
        if (!other.canEqual((Object) this)) return false;
        // Lines add no fields, so equality is the superclass's plus the canEqual symmetry check.
        if (!super.equals(o)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof PrimitiveLine;
    }

    @Override
    public int hashCode() {
        // Matches equals, which also defers entirely to the superclass.
        int result = super.hashCode();
        return result;
    }
}
