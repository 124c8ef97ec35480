/*
 * Describes a straight line between two bar/time/price points, with optional extension past either
 * end and an alignment for each end within its bar. Geometry, colour, style and width are held by
 * the two-point figure base class. getPrice works out the line's value at any bar by linear
 * interpolation and respects the extension setting.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;
import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class PrimitiveLine extends PrimitiveTwoPointsFigure implements ScriptArrayItem<PrimitiveLine> {

    private IndicatorBarAlignment startAlignment;
    private IndicatorBarAlignment endAlignment;

    public PrimitiveLine(int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
                         PrimitiveLineExtension extend, ChartColor color, IndicatorPlotLineStyle lineStyle, int width,
                         IndicatorBarAlignment startAlignment, IndicatorBarAlignment endAlignment) {
        super(startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, lineStyle, width, false);
        this.startAlignment = startAlignment;
        this.endAlignment = endAlignment;
    }

    /**
     * Defaults both end alignments to BAR_MEDIAN.
     */
    public PrimitiveLine(int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
                         PrimitiveLineExtension extend, ChartColor color, IndicatorPlotLineStyle lineStyle, int width) {
        this(startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, lineStyle,
                width, IndicatorBarAlignment.BAR_MEDIAN, IndicatorBarAlignment.BAR_MEDIAN);
    }

    /**
     * Feeds the source's X1/Y1 and X2/Y2 into the time and price slots of the full constructor.
     */
    public PrimitiveLine(PrimitiveLine another) {
        this(another.getStartBar(), another.getX1(), another.getY1(),
                another.getEndBar(), another.getX2(), another.getY2(),
                another.getExtend(), another.getColor(), another.getLineStyle(),
                another.getWidth(), another.getStartAlignment(), another.getEndAlignment());
    }

    @Override
    public GraphPrimitiveType getType() {
        return GraphPrimitiveType.LINE;
    }

    /**
     * For a bar before the start, a value is returned only when the extension is BOTH or LEFT; any
     * other extension gives NaN.
     */
    public double getPrice(int bar) {
        if (bar < this.getStartBar() && this.getExtend() != PrimitiveLineExtension.BOTH
                && this.getExtend() != PrimitiveLineExtension.LEFT) {
            return Double.NaN;
        }
        // For a bar past the end, a value is returned only when the extension is BOTH or RIGHT.
        if (bar > this.getEndBar() && this.getExtend() != PrimitiveLineExtension.BOTH
                && this.getExtend() != PrimitiveLineExtension.RIGHT) {
            return Double.NaN;
        }
        // A line with equal start and end bars has no slope, and returning NaN here also avoids
        // dividing by zero below.
        if (this.getStartBar() == this.getEndBar()) {
            return Double.NaN;
        }
        // Example: start bar 10 at price 100 and end bar 20 at price 120 give 100 + 20 × 5 / 10 =
        // 110 at bar 15. At bar 25 with RIGHT extension they give 130.
        return this.getY1() + ((this.getY2() - this.getY1()) * (bar - this.getStartBar()) / (this.getEndBar() - this.getStartBar()));
    }

    public IndicatorBarAlignment getStartAlignment() {
        return startAlignment;
    }

    public IndicatorBarAlignment getEndAlignment() {
        return endAlignment;
    }

    public void setStartAlignment(IndicatorBarAlignment startAlignment) {
        this.startAlignment = startAlignment;
    }

    public void setEndAlignment(IndicatorBarAlignment endAlignment) {
        this.endAlignment = endAlignment;
    }
}
