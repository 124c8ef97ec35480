/*
 * Static helpers for two-point drawings: they turn a model's two time/price points into a pixel
 * ChartLine, draw it, paint rotated end markers, write text along the line and measure text.
 * getLine is the entry point; the marker and text painters take its result, rotate the canvas
 * about an anchor, paint, then rotate back. paintFirstMarker and paintSecondMarker return the line
 * with that end pulled inward by the marker's offset. Text measurement shares one
 * FontRenderContext.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

@SuppressWarnings("WeakerAccess")
public final class CommonPainterUtils {

    /**
     * Identity transform with antialiasing and fractional metrics on, so text measurements do not
     * depend on any device or canvas transform.
     */
    public static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(new AffineTransform(), true, true);

    private CommonPainterUtils() {}

    public static void drawMarkers(BaseTwoPointsLineModel dm, ChartCanvas g, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider rpp, DrawingMarkerPainter mp)
    {
        ChartLine cl = getLine(dm, timeAxisConverter, priceAxisConverter, rpp);
        double angle = calculateAngle(cl);
        DrawingMarkerStyle dms1 = dm.getFirstPoint().getMarkerStyle();
        DrawingMarkerStyle dms2 = dm.getSecondPoint().getMarkerStyle();

        int width = dm.getLineStyle().getWidth();
        // The first marker is turned by the line angle plus PI so it faces away from the second
        // point; the second uses the plain line angle.
        paintMarker(g, mp, dms1, angle + Math.PI, width, cl.nearX1(), cl.nearY1());
        paintMarker(g, mp, dms2, angle, width, cl.nearX2(), cl.nearY2());
    }

    public static ChartLine paintFirstMarker(ChartCanvas g, ChartLine cl, BaseTwoPointsLineModel dm,
        DrawingMarkerPainter mp)
    {
        int width = dm.getLineStyle().getWidth();
        // Reversed angle makes the first-point marker face outward, away from the second point.
        double angle = calculateAngle(cl) + Math.PI;
        double x1 = cl.getX1();
        double y1 = cl.getY1();
        DrawingMarkerStyle dms = dm.getFirstPoint().getMarkerStyle();
        paintMarker(g, mp, dms, angle, width, (int)x1, (int)y1);
        // get marker size
        int dx = mp.calcOffset(dms, width);
        // A zero offset hands back the same line instance unchanged.
        if (dx == 0) {
            return cl;
        }
        // Subtracting along the reversed angle moves the start toward the second point: for
        // (0,0)-(100,0) the angle is PI, so dx 5 gives x1 = 0 - 5*cos(PI) = 5.
        return new ChartLine(x1 - dx * Math.cos(angle), y1 - dx * Math.sin(angle), cl.getX2(), cl.getY2());
    }

    public static ChartLine paintSecondMarker(ChartCanvas g, ChartLine cl, BaseTwoPointsLineModel dm,
        DrawingMarkerPainter mp)
    {
        int width = dm.getLineStyle().getWidth();
        double angle = calculateAngle(cl);
        double x2 = cl.getX2();
        double y2 = cl.getY2();
        DrawingMarkerStyle dms = dm.getSecondPoint().getMarkerStyle();
        paintMarker(g, mp, dms, angle, width, (int) x2, (int) y2);

        // get marker size
        int dx = mp.calcOffset(dms, width);
        if (dx == 0) {
            return cl;
        }
        // Moves the end back toward the first point: for (0,0)-(100,0) the angle is 0, so dx 5
        // gives x2 = 95.
        return new ChartLine(cl.getX1(), cl.getY1(), x2 - dx * Math.cos(angle), y2 - dx * Math.sin(angle));
    }

    public static void paintMarker(ChartCanvas g, DrawingMarkerPainter mp, DrawingMarkerStyle ms, double angle,
        int width, int x, int y)
    {
        // Rotating about (x, y) lets the marker painter draw as if the line ran along positive x;
        // the rotation by -angle afterwards restores the canvas for later drawing.
        g.rotate(angle, x, y);
        mp.paint(g, ms, width, x, y);
        g.rotate(-angle, x, y);
    }

    public static ChartLine getLine(BaseTwoPointsLineModel dm, TimeAxisConverter converter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider rpp)
    {
        // With zero variation the shift in the full overload is zero, so the line joins the two
        // converted points directly.
        return getLine(dm, converter, priceAxisConverter, rpp, 0.0);
    }

    public static ChartLine getLine(BaseTwoPointsLineModel lineModel, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider rpp, double priceVariation)
    {
        DrawingPoint firstPoint = lineModel.getFirstPoint();
        DrawingPoint secondPoint = lineModel.getSecondPoint();
        return getLine(firstPoint, secondPoint, timeConverter, priceConverter, rpp, priceVariation);
    }

    public static ChartLine getLine(DrawingPoint firstPoint, DrawingPoint secondPoint,
        TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider rpp,
        double priceVariation)
    {
        // NaN prices or variation yield INVALID_LINE before any conversion is done.
        if (Double.isNaN(firstPoint.getPrice()) || Double.isNaN(secondPoint.getPrice()) || Double.isNaN(priceVariation)) {
            return ChartLine.INVALID_LINE;
        }

        double startTime = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        // Besides values isValidDouble rejects, a time that converts to exactly Integer.MAX_VALUE
        // or MIN_VALUE is treated as unplaceable.
        if (!ChartConverter.isValidDouble(startTime) || startTime == Integer.MAX_VALUE || startTime == Integer.MIN_VALUE) {
            return ChartLine.INVALID_LINE;
        }
        double endTime = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        if (!ChartConverter.isValidDouble(endTime) || endTime == Integer.MAX_VALUE || endTime == Integer.MIN_VALUE) {
            return ChartLine.INVALID_LINE;
        }
        double secondPrice = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, rpp);
        double fixedSecondPrice = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice() + priceVariation,
            priceConverter, rpp);
        // When a price cannot be converted, both ends are placed at y equal to the price model's
        // pixel amount, keeping the horizontal positions.
        if (!ChartConverter.isValidDouble(fixedSecondPrice)) {
            double invalidPos = priceConverter.getModel().getPixelsAmount();
            return new ChartLine(startTime, invalidPos, endTime, invalidPos);
        }

        double startPrice = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, rpp);
        if (!ChartConverter.isValidDouble(startPrice) || !ChartConverter.isValidDouble(secondPrice)) {
            double invalidPos = priceConverter.getModel().getPixelsAmount();
            return new ChartLine(startTime, invalidPos, endTime, invalidPos);
        }

        // exclude discontinuity price on chart
        double fix = fixedSecondPrice - secondPrice;
        return new ChartLine(startTime, startPrice + fix, endTime, fixedSecondPrice);
    }

    public static void drawLine(ChartCanvas g, ChartLine cl) {
        // Coordinates are rounded to the nearest int, not truncated.
        g.drawLine(ChartMath.roundToInt(cl.getX1()), ChartMath.roundToInt(cl.getY1()),
            ChartMath.roundToInt(cl.getX2()), ChartMath.roundToInt(cl.getY2()));
    }

    public static double calculateAngle(ChartLine cl) {
        // atan2 gives the direction from the first point to the second, in the range -PI to PI.
        return Math.atan2(cl.getY2() - cl.getY1(), cl.getX2() - cl.getX1());
    }

    public static double calculateReverseAngle(ChartLine cl) {
        // Direction from the second point to the first, i.e. calculateAngle turned by PI.
        return Math.atan2(cl.getY1() - cl.getY2(), cl.getX1() - cl.getX2());
    }

    public static void paintText(ChartCanvas g, ChartLine line, String text, int width) {
        double angle = calculateAngle(line);
        double x = line.getX1();
        double y = line.getY1();

        // keep text upright: bring the angle into [-90; 90] and start from the other end
        if (angle < -Math.PI / 2) {
            angle += Math.PI;
            x = line.getX2();
            y = line.getY2();
        } else if (angle > Math.PI / 2) {
            angle -= Math.PI;
            x = line.getX2();
            y = line.getY2();
        }

        g.rotate(angle, x, y);
        // The text sits 4 plus width pixels above the anchor in the rotated frame, clearing a line
        // of that width.
        g.drawString(text, (int)x, (int)(y - 4 - width));
        g.rotate(-angle, x, y);
    }

    public static int getTextWidth(String s, String family, int style, int size) {
        Rectangle2D bounds = getBounds(s, family, style, size);
        // The measured width is scaled up slightly and truncated to int.
        return (int)(bounds.getWidth() * getFontScaleCoefficient(style));
    }

    public static int getTextHeight(String s, String family, int style, int size) {
        Rectangle2D bounds = getBounds(s, family, style, size);
        return (int)(bounds.getHeight() * getFontScaleCoefficient(style));
    }

    private static Rectangle2D getBounds(String s, String family, int style, int size) {
        // A new Font is built on every call; nothing is cached.
        Font f = new Font(family, style, size);
        return f.getStringBounds(s, FONT_RENDER_CONTEXT);
    }

    private static double getFontScaleCoefficient(int style) {
        // Only exactly Font.BOLD gets 1.02; plain, italic and BOLD|ITALIC all get 1.05.
        return style == Font.BOLD ? 1.02 : 1.05;
    }
}
