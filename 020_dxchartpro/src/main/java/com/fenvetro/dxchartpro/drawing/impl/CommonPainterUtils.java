/*
 * Turns two-point drawing models into pixel lines and paints their parts on a ChartCanvas: end
 * markers, the line itself and text along it. getLine converts each point's time and price through
 * the axis converters and returns ChartLine.INVALID_LINE when a price is NaN or an x coordinate is
 * unusable. The angle helpers feed the rotation of markers and text. Each rotating method turns
 * the canvas about an anchor, draws, then turns back by the negated angle about the same anchor.
 * getTextWidth measures text with AWT font metrics.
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

public final class CommonPainterUtils {

    private CommonPainterUtils() {}

    /**
     * Paints both end markers of the model's line; the first is turned by PI plus the line angle,
     * so it points back along the line, opposite to the second marker, which is turned by the line
     * angle itself.
     */
    public static void drawMarkers(BaseTwoPointsLineModel model, ChartCanvas g, TimeAxisConverter tc,
                                   PriceAxisConverter pc, ReferencePriceProvider referencePriceProvider,
                                   DrawingMarkerPainter mp) {
        ChartLine line = getLine(model, tc, pc, referencePriceProvider);
        double angle = calculateAngle(line);

        DrawingMarkerStyle firstMarkerStyle = model.getFirstPoint().getMarkerStyle();
        DrawingMarkerStyle secondMarkerStyle = model.getSecondPoint().getMarkerStyle();
        int width = model.getLineStyle().getWidth();

        // first marker
        paintMarker(g, mp, firstMarkerStyle, Math.PI + angle, width, line.nearX1(), line.nearY1());

        // second marker
        paintMarker(g, mp, secondMarkerStyle, angle, width, line.nearX2(), line.nearY2());
    }

    /**
     * Paints the first end's marker at the truncated start point and returns the line with its
     * start moved by the painter's offset; because angle is the reversed direction, subtracting
     * offset times cos and sin moves the start toward the second end: for (0,0)-(100,0) and offset
     * 5, angle is PI and the new start is (5,0). A zero offset returns the same line object.
     */
    public static ChartLine paintFirstMarker(ChartCanvas g, ChartLine line, BaseTwoPointsLineModel model, DrawingMarkerPainter markerPainter) {
        int width = model.getLineStyle().getWidth();
        double angle = calculateAngle(line) + Math.PI;
        double x = line.getX1();
        double y = line.getY1();

        DrawingMarkerStyle markerStyle = model.getFirstPoint().getMarkerStyle();
        paintMarker(g, markerPainter, markerStyle, angle, width, (int) x, (int) y);

        int offset = markerPainter.calcOffset(markerStyle, width);
        return offset == 0
                ? line
                : new ChartLine(x - offset * Math.cos(angle), y - offset * Math.sin(angle), line.getX2(), line.getY2());
    }

    /**
     * Mirrors paintFirstMarker for the second end using the forward angle: for (0,0)-(100,0) and
     * offset 5 the returned end is (95,0) and the start is unchanged.
     */
    public static ChartLine paintSecondMarker(ChartCanvas g, ChartLine line, BaseTwoPointsLineModel model, DrawingMarkerPainter markerPainter) {
        int width = model.getLineStyle().getWidth();
        double angle = calculateAngle(line);
        double x = line.getX2();
        double y = line.getY2();

        DrawingMarkerStyle markerStyle = model.getSecondPoint().getMarkerStyle();
        paintMarker(g, markerPainter, markerStyle, angle, width, (int) x, (int) y);

        int offset = markerPainter.calcOffset(markerStyle, width);
        return offset == 0
                ? line
                : new ChartLine(line.getX1(), line.getY1(), x - offset * Math.cos(angle), y - offset * Math.sin(angle));
    }

    /*
     * mp - marker painter
     * ms - marker style
     * angle - marker rotation angle
     * width - line width
     * nearX, nearY - marker center
     */
    public static void paintMarker(ChartCanvas g, DrawingMarkerPainter mp, DrawingMarkerStyle ms,
            double angle, int width, int nearX, int nearY) {
        // Rotating about the marker centre lets the painter draw an unrotated shape there; the
        // inverse rotation after painting keeps later drawing on this canvas unrotated.
        g.rotate(angle, nearX, nearY);
        mp.paint(g, ms, width, nearX, nearY);
        g.rotate(-angle, nearX, nearY);
    }

    public static ChartLine getLine(BaseTwoPointsLineModel model, TimeAxisConverter tc,
                                    PriceAxisConverter pc, ReferencePriceProvider referencePriceProvider) {
        // A zero price shift gives the line through the two points as converted.
        return getLine(model,tc,pc, referencePriceProvider,0);
    }


    public static ChartLine getLine(BaseTwoPointsLineModel model, TimeAxisConverter timeAxisConverter,
                                    PriceAxisConverter priceAxisConverter,
                                    ReferencePriceProvider referencePriceProvider, double priceDiff) {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();

        // A NaN price or shift cannot be converted, so the whole line is invalid.
        if (Double.isNaN(firstPoint.getPrice()) || Double.isNaN(secondPoint.getPrice()) || Double.isNaN(priceDiff)) {
            return ChartLine.INVALID_LINE;
        }

        double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeAxisConverter);

        // -Integer.MAX_VALUE - 1 is Integer.MIN_VALUE, so both integer extremes are rejected along
        // with whatever isValidDouble rejects.
        if (!ChartConverter.isValidDouble(x1) || x1 == Integer.MAX_VALUE || x1 == (-Integer.MAX_VALUE - 1)) {
            return ChartLine.INVALID_LINE;
        }

        double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeAxisConverter);

        if (!ChartConverter.isValidDouble(x2) || x2 == Integer.MAX_VALUE || x2 == (-Integer.MAX_VALUE - 1)) {
            return ChartLine.INVALID_LINE;
        }

        double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceAxisConverter, referencePriceProvider);
        double y2Shifted = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice() + priceDiff, priceAxisConverter,
                referencePriceProvider);
        // When the shifted second price has no valid pixel position, a flat line at the price
        // axis's pixel amount is returned over the same x range instead of an invalid line.
        if (!ChartConverter.isValidDouble(y2Shifted)) {
            double paneHeight = priceAxisConverter.getModel().getPixelsAmount();
            return new ChartLine(x1, paneHeight, x2, paneHeight);
        }

        double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceAxisConverter, referencePriceProvider);

        // Same flat-line fallback when either unshifted price has no valid pixel position.
        if (!ChartConverter.isValidDouble(y1) || !ChartConverter.isValidDouble(y2) ) {
            double paneHeight = priceAxisConverter.getModel().getPixelsAmount();
            return new ChartLine(x1, paneHeight, x2, paneHeight);
        }

        // The shift is measured at the second point and added to both ends, so both move by the
        // same number of pixels: y2=200, y2Shifted=180 and y1=300 give yShift=-20 and a line from
        // y 280 to y 180.
        double yShift = y2Shifted - y2;

        return new ChartLine(x1, y1 + yShift, x2, y2Shifted);
    }

    public static void drawLine(ChartCanvas g, ChartLine line) {
        // Each coordinate is rounded with ChartMath.roundToInt before the integer drawLine call.
        g.drawLine(ChartMath.roundToInt(line.getX1()), ChartMath.roundToInt(line.getY1()),
                ChartMath.roundToInt(line.getX2()), ChartMath.roundToInt(line.getY2()));
    }

    /**
     * Calculate angle of line
     */
    public static double calculateAngle(ChartLine line) {
        // Direction from the first end to the second in radians, within atan2's range of -PI to
        // PI: (0,0)-(10,10) gives PI/4.
        return Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1());
    }

    public static double calculateReverseAngle(ChartLine line) {
        // Direction from the second end back to the first, differing from calculateAngle by PI:
        // the line (0,0)-(10,10) gives -3PI/4.
        return Math.atan2(line.getY1() - line.getY2(), line.getX1() - line.getX2());
    }

    public static void paintText(ChartCanvas g, ChartLine line, String text, int width) {
        double angle = calculateAngle(line);

        double x = line.getX1();
        double y = line.getY1();

        // Angles beyond a quarter turn either way are turned by PI into -PI/2..PI/2 so the text is
        // not upside down, and the anchor moves to the second end, which then has the smaller x:
        // 3PI/4 becomes -PI/4 anchored at (x2, y2).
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
        // The baseline sits 4 pixels plus the line width above the anchor in the rotated frame,
        // keeping the text off the stroke.
        g.drawString(text, (int) x, (int) (y - 4 - width));
        g.rotate(-angle, x, y);
    }

    /**
     * Get width of text in pixels
     * @param text to get width
     * @param fontName font name
     * @param fontStyle font style
     * @param fontSize font size
     * @return text width
     */
    public static int getTextWidth(String text, String fontName, int fontStyle, int fontSize) {
        // An identity transform with antialiasing and fractional metrics on gives bounds
        // independent of any screen transform.
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
        Font font = new Font(fontName, fontStyle, fontSize);

        int width = (int) font.getStringBounds(text, frc).getWidth();
        // The bounds width is truncated, scaled by 1.02 only when the style is exactly Font.BOLD
        // and by 1.05 otherwise, then truncated again: 100 becomes 102 bold or 105 otherwise, and
        // Font.BOLD | Font.ITALIC takes 1.05.
        double coefficient = fontStyle == Font.BOLD ? 1.02 : 1.05;
        return (int) (width * coefficient);
    }
}
