/*
 * Base state for primitives anchored at two points, each made of a bar index, a time and a price,
 * plus extension, color, line style and width. The constructor rejects anchors whose time order
 * and bar order disagree. When orderedCoordinartes is set, it then swaps the anchors so that the
 * earlier time comes first. equalsTo compares every field and the tag. clone copies each field
 * through the setters onto the object returned by super.clone. The setters write fields directly
 * and never reorder.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

public abstract class PrimitiveTwoPointsFigure extends PrimitiveBase implements IGraphicPrimitive {
    private int startBar;
    private long x1;
    private double y1;
    private int endBar;
    private long x2;
    private double y2;
    private PrimitiveLineExtension extend;
    private ChartColor color;
    private IndicatorPlotLineStyle lineStyle;
    private int width;

    /**
     * Final and without a setter; when it is true, normalizeCoords keeps x1 <= x2.
     */
    private final boolean orderedCoordinartes;

    public PrimitiveTwoPointsFigure(int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
            PrimitiveLineExtension extend, ChartColor color, IndicatorPlotLineStyle lineStyle, int width, boolean orderedCoordinartes)
    {
        // Both orders use strict comparisons, so they must agree. A start time of 100 before an
        // end time of 200 with start bar 5 after end bar 3 throws. Equal times pass only with
        // startBar >= endBar.
        boolean isSameTimeOrder = startTime < endTime;
        boolean isSameBarOrder = startBar < endBar;
        if (isSameTimeOrder != isSameBarOrder)
            throw new IllegalArgumentException("Wrong time period bounds.");

        this.orderedCoordinartes = orderedCoordinartes;
        this.startBar = startBar;
        this.endBar = endBar;
        this.x1 = startTime;
        this.x2 = endTime;
        this.y1 = startPrice;
        this.y2 = endPrice;
        // Runs after all six coordinates are set, because it swaps bar, time and price together;
        // the remaining fields do not depend on order.
        normalizeCoords();

        this.extend = extend;
        this.color = color;
        this.lineStyle = lineStyle;
        this.width = width;
    }

    /**
     * Swaps all three parts of the two anchors at once, so each bar stays with its own time and
     * price. For example, x1=200 and x2=100 become x1=100 and x2=200, and the bars and prices are
     * exchanged too. Nothing happens when ordering is off or x1 <= x2. The setters do not call
     * this, so a caller that changes coordinates later must call it again to restore the order.
     */
    public void normalizeCoords() {
        if (!orderedCoordinartes || x1 <= x2)
            return;

        long temp1 = x1;
        x1 = x2;
        x2 = temp1;
        int temp2 = startBar;
        startBar = endBar;
        endBar = temp2;
        double temp3 = y1;
        y1 = y2;
        y2 = temp3;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equalsTo(Object object) {
        if (this == object) return true;
        if (!(object instanceof PrimitiveTwoPointsFigure)) return false;
        PrimitiveTwoPointsFigure that = (PrimitiveTwoPointsFigure) object;
        return startBar == that.startBar &&
                x1 == that.x1 &&
                Double.compare(y1, that.y1) == 0 &&
                endBar == that.endBar &&
                x2 == that.x2 &&
                Double.compare(y2, that.y2) == 0 &&
                width == that.width &&
                orderedCoordinartes == that.orderedCoordinartes &&
                extend == that.extend &&
                Objects.equals(color, that.color) &&
                lineStyle == that.lineStyle &&
                Double.compare(getTag(), that.getTag()) == 0;
    }

    @Override
    public PrimitiveTwoPointsFigure clone() {
        // The setters copy each anchor and style field onto the object returned by super.clone;
        // normalizeCoords is not run again.
        PrimitiveTwoPointsFigure clone = (PrimitiveTwoPointsFigure) super.clone();
        clone.setStartBar(getStartBar());
        clone.setX1(getX1());
        clone.setY1(getY1());
        clone.setEndBar(getEndBar());
        clone.setX2(getX2());
        clone.setY2(getY2());

        clone.setExtend(getExtend());
        clone.setColor(getColor());
        clone.setLineStyle(getLineStyle());
        clone.setWidth(getWidth());
        return clone;
    }

    @Override
    public int getStartBar() {
        return startBar;
    }

    public long getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    @Override
    public int getEndBar() {
        return endBar;
    }

    public long getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public PrimitiveLineExtension getExtend() {
        return extend;
    }

    public ChartColor getColor() {
        return color;
    }

    public IndicatorPlotLineStyle getLineStyle() {
        return lineStyle;
    }

    public int getWidth() {
        return width;
    }

    public boolean isOrderedCoordinartes() {
        return orderedCoordinartes;
    }

    public void setStartBar(int startBar) {
        this.startBar = startBar;
    }

    public void setX1(long x1) {
        this.x1 = x1;
    }

    public void setY1(double y1) {
        this.y1 = y1;
    }

    public void setEndBar(int endBar) {
        this.endBar = endBar;
    }

    public void setX2(long x2) {
        this.x2 = x2;
    }

    public void setY2(double y2) {
        this.y2 = y2;
    }

    public void setExtend(PrimitiveLineExtension extend) {
        this.extend = extend;
    }

    public void setColor(ChartColor color) {
        this.color = color;
    }

    public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
