package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.data.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartMath;

import lombok.Generated;

public abstract class PrimitiveTwoPointsFigure implements IGraphicPrimitive {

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
    private boolean orderedCoordinartes;

    public PrimitiveTwoPointsFigure(int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
                                    PrimitiveLineExtension extend, ChartColor color, IndicatorPlotLineStyle lineStyle,
                                    int width, boolean orderedCoordinartes) {
        if ((startTime < endTime) != (startBar < endBar)) {
            throw new IllegalArgumentException("Wrong time period bounds.");
        }
        this.orderedCoordinartes = orderedCoordinartes;
        this.startBar = startBar;
        this.endBar = endBar;
        this.x1 = startTime;
        this.x2 = endTime;
        this.y1 = startPrice;
        this.y2 = endPrice;
        normalizeCoords();
        this.extend = extend;
        this.color = color;
        this.lineStyle = lineStyle;
        this.width = width;
    }

    protected static ChartLine getExtendedLine(ChartLine line, int w, int h, PrimitiveLineExtension extend) {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();

        if (extend == PrimitiveLineExtension.LEFT || extend == PrimitiveLineExtension.BOTH) {
            ChartPoint firstPointExtended = ChartMath.intersectionFirstPointWithBounds(line, w, h);
            if (firstPointExtended.isValid()) {
                x1 = firstPointExtended.getX();
                y1 = firstPointExtended.getY();
            }
        }
        if (extend == PrimitiveLineExtension.RIGHT || extend == PrimitiveLineExtension.BOTH) {
            ChartPoint secondPointExtended = ChartMath.intersectionSecondPointWithBounds(line, w, h);
            if (secondPointExtended.isValid()) {
                x2 = secondPointExtended.getX();
                y2 = secondPointExtended.getY();
            }
        }

        if (Math.max(x1, x2) < 0 || Math.min(x1, x2) > w - 1) {
            return ChartLine.INVALID_LINE;
        }

        return new ChartLine(x1, y1, x2, y2);
    }

    public void normalizeCoords() {
        if (orderedCoordinartes && x1 > x2) {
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
    }

    @Generated
    public int getStartBar() {
        return this.startBar;
    }

    @Generated
    public long getX1() {
        return this.x1;
    }

    @Generated
    public double getY1() {
        return this.y1;
    }

    @Generated
    public int getEndBar() {
        return this.endBar;
    }

    @Generated
    public long getX2() {
        return this.x2;
    }

    @Generated
    public double getY2() {
        return this.y2;
    }

    @Generated
    public PrimitiveLineExtension getExtend() {
        return this.extend;
    }

    @Generated
    public ChartColor getColor() {
        return this.color;
    }

    @Generated
    public IndicatorPlotLineStyle getLineStyle() {
        return this.lineStyle;
    }

    @Generated
    public int getWidth() {
        return this.width;
    }

    @Generated
    public boolean isOrderedCoordinartes() {
        return this.orderedCoordinartes;
    }

    @Generated
    public void setStartBar(int startBar) {
        this.startBar = startBar;
    }

    @Generated
    public void setX1(long x1) {
        this.x1 = x1;
    }

    @Generated
    public void setY1(double y1) {
        this.y1 = y1;
    }

    @Generated
    public void setEndBar(int endBar) {
        this.endBar = endBar;
    }

    @Generated
    public void setX2(long x2) {
        this.x2 = x2;
    }

    @Generated
    public void setY2(double y2) {
        this.y2 = y2;
    }

    @Generated
    public void setExtend(PrimitiveLineExtension extend) {
        this.extend = extend;
    }

    @Generated
    public void setColor(ChartColor color) {
        this.color = color;
    }

    @Generated
    public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Generated
    public void setWidth(int width) {
        this.width = width;
    }

    @Generated
    public void setOrderedCoordinartes(boolean orderedCoordinartes) {
        this.orderedCoordinartes = orderedCoordinartes;
    }

    @Generated
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PrimitiveTwoPointsFigure)) {
            return false;
        }
        final PrimitiveTwoPointsFigure other = (PrimitiveTwoPointsFigure) o;
        if (!other.canEqual((Object) this)) {
            return false;
        }
        if (this.getStartBar() != other.getStartBar()) {
            return false;
        }
        if (this.getX1() != other.getX1()) {
            return false;
        }
        if (Double.compare(this.getY1(), other.getY1()) != 0) {
            return false;
        }
        if (this.getEndBar() != other.getEndBar()) {
            return false;
        }
        if (this.getX2() != other.getX2()) {
            return false;
        }
        if (Double.compare(this.getY2(), other.getY2()) != 0) {
            return false;
        }
        if (this.getWidth() != other.getWidth()) {
            return false;
        }
        if (this.isOrderedCoordinartes() != other.isOrderedCoordinartes()) {
            return false;
        }
        final Object this$extend = this.getExtend();
        final Object other$extend = other.getExtend();
        if (this$extend == null ? other$extend != null : !this$extend.equals(other$extend)) {
            return false;
        }
        final Object this$color = this.getColor();
        final Object other$color = other.getColor();
        if (this$color == null ? other$color != null : !this$color.equals(other$color)) {
            return false;
        }
        final Object this$lineStyle = this.getLineStyle();
        final Object other$lineStyle = other.getLineStyle();
        if (this$lineStyle == null ? other$lineStyle != null : !this$lineStyle.equals(other$lineStyle)) {
            return false;
        }
        return true;
    }

    @Generated
    protected boolean canEqual(Object other) {
        return other instanceof PrimitiveTwoPointsFigure;
    }

    @Generated
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getStartBar();
        final long $x1 = this.getX1();
        result = result * PRIME + (int) ($x1 >>> 32 ^ $x1);
        final long $y1 = Double.doubleToLongBits(this.getY1());
        result = result * PRIME + (int) ($y1 >>> 32 ^ $y1);
        result = result * PRIME + this.getEndBar();
        final long $x2 = this.getX2();
        result = result * PRIME + (int) ($x2 >>> 32 ^ $x2);
        final long $y2 = Double.doubleToLongBits(this.getY2());
        result = result * PRIME + (int) ($y2 >>> 32 ^ $y2);
        result = result * PRIME + this.getWidth();
        result = result * PRIME + (this.isOrderedCoordinartes() ? 79 : 97);
        final Object $extend = this.getExtend();
        result = result * PRIME + ($extend == null ? 43 : $extend.hashCode());
        final Object $color = this.getColor();
        result = result * PRIME + ($color == null ? 43 : $color.hashCode());
        final Object $lineStyle = this.getLineStyle();
        result = result * PRIME + ($lineStyle == null ? 43 : $lineStyle.hashCode());
        return result;
    }
}
