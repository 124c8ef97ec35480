/*
 * Static helpers shared by two-point drawings. They turn model points (time, price) into pixel
 * lines, paint end markers turned along the line and pull the line ends back by the marker offset,
 * and draw text aligned with a line. They also measure text against one shared FontRenderContext
 * and build rectangles and border edges from two pixel points. Every getLine overload ends in the
 * six-argument one, which rejects unusable points or coordinates. Each canvas rotation here is
 * undone right after painting, so callers get the canvas back in its earlier orientation.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertTimeToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidIntegers;
import static com.fenvetro.dxchartpro.utils.ChartMath.roundToInt;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.min;
import static java.lang.Math.sin;

public final class CommonPainterUtils {

	/**
	 * Uses an identity transform with antialiasing and fractional metrics on, so text measurements
	 * don't depend on any screen or canvas state.
	 */
	public static final FontRenderContext FONT_RENDER_CONTEXT =
		new FontRenderContext(new AffineTransform(), true, true);
	
	private CommonPainterUtils() {}

	/**
	 * Converts both model points with getLine, then paints the marker at each end, rotated along
	 * the line direction.
	 */
	public static void drawMarkers(BaseTwoPointsLineModel model, ChartCanvas g,
		TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
		ReferencePriceProvider referencePriceProvider , DrawingMarkerPainter mp) {

		ChartLine line = getLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider);
		final double angle = calculateAngle(line);

		final DrawingMarkerStyle ms1 = model.getFirstPoint().getMarkerStyle();
		final DrawingMarkerStyle ms2 = model.getSecondPoint().getMarkerStyle();

		int width = model.getLineStyle().getWidth();

		// Adding PI turns the first marker the opposite way from the second; for a horizontal line
		// going right the angle is 0, so the first marker is rotated by PI and faces left.
		paintMarker(g, mp, ms1, Math.PI + angle, width, line.nearX1(), line.nearY1());
		paintMarker(g, mp, ms2, angle, width, line.nearX2(), line.nearY2());
	}

	/**
	 * Paints the first point's marker and returns the line with its first end moved toward the
	 * second end by the marker's offset.
	 */
	public static ChartLine paintFirstMarker(ChartCanvas g, ChartLine chartLine,
		BaseTwoPointsLineModel model, DrawingMarkerPainter mp) {

		final int width = model.getLineStyle().getWidth();
		final double angle = Math.PI + calculateAngle(chartLine);
		double x = chartLine.getX1();
		double y = chartLine.getY1();

		DrawingMarkerStyle ms = model.getFirstPoint().getMarkerStyle();
		paintMarker(g, mp, ms, angle, width, roundToInt(x), roundToInt(y));

		final int offset = mp.calcOffset(ms, width);
		// Worked example: for the line (0,0)-(10,0) with offset 3 the angle is PI and cos is -1,
		// so the new first x is 0 - 3 * -1 = 3, giving (3,0)-(10,0); an offset of 0 returns the
		// same line object.
		return offset == 0 ? chartLine :
			new ChartLine(x - offset * cos(angle),
				y - offset * sin(angle), chartLine.getX2(), chartLine.getY2());
	}

	/**
	 * Mirror of paintFirstMarker: the second end moves back toward the first, so (0,0)-(10,0) with
	 * offset 3 has angle 0 and becomes (0,0)-(7,0).
	 */
	public static ChartLine paintSecondMarker(ChartCanvas g, ChartLine chartLine,
		BaseTwoPointsLineModel model, DrawingMarkerPainter mp) {

		final int width = model.getLineStyle().getWidth();
		final double angle = calculateAngle(chartLine);
		double x = chartLine.getX2();
		double y = chartLine.getY2();

		DrawingMarkerStyle ms = model.getSecondPoint().getMarkerStyle();
		paintMarker(g, mp, ms, angle, width, roundToInt(x), roundToInt(y));

		final int offset = mp.calcOffset(ms, width);
		return offset == 0 ? chartLine :
			new ChartLine(chartLine.getX1(), chartLine.getY1(),
				x - offset * cos(angle), y - offset * sin(angle));
	}

	public static void paintMarker(ChartCanvas g, DrawingMarkerPainter mp,
		DrawingMarkerStyle ms, double angle, int width, int x, int y) {

		// Rotating about the marker's own point lets the marker painter draw in unrotated
		// coordinates; the rotate by -angle afterwards must stay paired with this one, or all
		// later painting on the canvas stays turned.
		g.rotate(angle, x, y);
		mp.paint(g, ms, width, x, y);
		g.rotate(-angle, x, y);
	}

	public static ChartLine getLine(BaseTwoPointsLineModel model, TimeAxisConverter timeAxisConverter,
		PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
		// A priceDiff of 0 leaves both ends at their own prices.
		return getLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider, 0d);
	}

	public static ChartLine getLine(BaseTwoPointsLineModel model, TimeAxisConverter timeAxisConverter,
		PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, double priceDiff) {
		DrawingPoint fp = model.getFirstPoint();
		DrawingPoint sp = model.getSecondPoint();
		return getLine(fp, sp, timeAxisConverter, priceAxisConverter, referencePriceProvider, priceDiff);
	}

	public static ChartLine getLine(DrawingPoint fp, DrawingPoint sp, DrawingInfo drawingInfo) {
		return getLine(fp, sp, drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter(),
			drawingInfo.getReferencePriceProvider(), 0d);
	}

	public static ChartLine getLine(DrawingPoint fp, DrawingPoint sp, TimeAxisConverter timeAxisConverter,
		PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, double priceDiff) {

		// Either invalid point or a NaN shift yields ChartLine.INVALID_LINE before any conversion
		// is attempted.
		if (!fp.isValid() || !sp.isValid() || Double.isNaN(priceDiff)) {
			return ChartLine.INVALID_LINE;
		}

		double x1, y1, x2, y2;

		x1 = convertTimeToPixelsAsDouble(fp.getTime(), timeAxisConverter);
		// An x that fails isValidDouble or equals an int extreme is treated as unusable, and the
		// whole line becomes invalid.
		if (!isValidDouble(x1) || x1 == Integer.MAX_VALUE || x1 == Integer.MIN_VALUE) {
			return ChartLine.INVALID_LINE;
		}

		x2 = convertTimeToPixelsAsDouble(sp.getTime(), timeAxisConverter);
		if (!isValidDouble(x2) || x2 == Integer.MAX_VALUE || x2 == Integer.MIN_VALUE) {
			return ChartLine.INVALID_LINE;
		}

		y2 = convertPriceToPixelsAsDouble(sp.getPrice(), priceAxisConverter, referencePriceProvider);
		double y2c = convertPriceToPixelsAsDouble(sp.getPrice() + priceDiff, priceAxisConverter, referencePriceProvider);
		// The shifted second price is checked before the first point is converted. If it, or
		// either unshifted y, is unusable, both ends are placed at the price axis model's
		// pixelsAmount and keep their x positions.
		if (!isValidDouble(y2c)) {
			return new ChartLine(x1, priceAxisConverter.getModel().getPixelsAmount(),
				x2, priceAxisConverter.getModel().getPixelsAmount());
		}

		y1 = convertPriceToPixelsAsDouble(fp.getPrice(), priceAxisConverter, referencePriceProvider);
		if (!isValidDouble(y1) || !isValidDouble(y2)) {
			return new ChartLine(x1, priceAxisConverter.getModel().getPixelsAmount(),
				x2, priceAxisConverter.getModel().getPixelsAmount());
		}

		// shift both ends by the pixel offset of priceDiff
		y1 += y2c - y2;
		y2 = y2c;
		return new ChartLine(x1, y1, x2, y2);
	}

	public static void drawLine(ChartCanvas g, ChartLine line) {
		g.drawLine(line.nearX1(), line.nearY1(), line.nearX2(), line.nearY2());
	}

	/**
	 * Calculates angle between the positive x-axis of the screen (pointing right) and the direction from
	 * the line's first point to its second point. Angle is positive for downward lines.
	 *
	 * @param pline ChartLine
	 * @return double value
	 */
	public static double calculateAngle(ChartLine pline) {
		// atan2 yields a value in (-PI, PI]; e.g. (0,0)-(10,10) gives PI/4 and (0,0)-(-10,0) gives
		// PI.
		return atan2(pline.getY2() - pline.getY1(), pline.getX2() - pline.getX1());
	}

	public static double calculateReverseAngle(ChartLine pline) {
		// Measures from the second end to the first, so it differs from calculateAngle by PI;
		// (0,0)-(10,0) gives PI here.
		return atan2(pline.getY1() - pline.getY2(), pline.getX1() - pline.getX2());
	}

	/**
	 * Draws text above the line at a fixed distance, starting from the end that keeps the text upright.
	 *
	 * @param g     ChartCanvas
	 * @param line  ChartLine
	 * @param text  String
	 * @param lineWidth line width to increase the current distance from the line
	 */
	public static void paintText(ChartCanvas g, ChartLine line, String text, int lineWidth) {
		paintText(g, line, text, lineWidth, false);
	}

	public static void paintText(ChartCanvas g, ChartLine line, String text, int lineWidth, boolean paintUnderTheLine) {
		final double angle = calculateAngle(line);
		double xp = line.getX1();
		double yp = line.getY1();

		double a = angle;

		// Angles beyond ±PI/2 mean the line runs leftward. Flipping by PI and anchoring at the
		// second end makes the text run left to right instead of upside down; e.g. (10,0)-(0,0)
		// has angle PI, so a becomes 0 and the text starts at (0,0).
		if (a < -Math.PI/2) { // if the line points upward, draw text from the upper point, rotate PI degrees
			a += Math.PI;
			xp = line.getX2();
			yp = line.getY2();
		} else
			if (a > Math.PI/2) {  // if the line points downward, draw text from the lower point, also rotate PI degrees
			a -= Math.PI;
			xp = line.getX2();
			yp = line.getY2();
		}
		g.rotate(a, xp, yp);
		// Positions are in the rotated frame. Above the line, y sits 4 pixels plus the line width
		// over it (yp = 100 with width 2 gives 94). Below, the text height is added to the 4-pixel
		// gap so the text clears the line.
		int yPosition = (int) Math.round(paintUnderTheLine ? yp + 4.0 + g.getStringsHeight(text)
			: yp - 4.0 - lineWidth);
		g.drawString(text, roundToInt(xp), yPosition);
		g.rotate(-a, xp, yp);
	}

	public static int getTextWidth(String message, String fontName, int fontStyle, int fontSize) {
		// The int cast truncates the scaled width; e.g. bounds width 100 gives 105 for a plain
		// font and 102 for a bold one.
		return (int)(getBounds(message, fontName, fontStyle, fontSize).getWidth() * getFontScaleCoefficient(fontStyle));
	}

	public static int getTextHeight(String message, String fontName, int fontStyle, int fontSize) {
		return (int)(getBounds(message, fontName, fontStyle, fontSize).getHeight() * getFontScaleCoefficient(fontStyle));
	}

	private static Rectangle2D getBounds(String message, String fontName, int fontStyle, int fontSize) {
		// A new Font is built on each call and measured against the shared context.
		final Font font = new Font(fontName, fontStyle, fontSize);
		return font.getStringBounds(message, FONT_RENDER_CONTEXT);
	}

	/**
	 * Scale factor applied to the bounds from {@linkplain #getBounds(String, String, int, int)};
	 * plain fonts get a bigger one than bold fonts.
	 */
	private static double getFontScaleCoefficient(int fontStyle){
		// Only exactly Font.BOLD gets 1.02; BOLD | ITALIC and every other style get 1.05.
		return (fontStyle == Font.BOLD) ? 1.02 : 1.05;
	}

	/**
	 * Returns the model's two points in screen pixel coords; coordinates of an invalid point are NaN.
	 *
	 * @param pln BaseTwoPointsLineModel
	 * @return ChartPoint array
	 */
	public static ChartPoint[] getPointsFromModel(BaseTwoPointsLineModel pln, TimeAxisConverter timeAxisConverter,
		PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {

		DrawingPoint p1 = pln.getFirstPoint();
		// Each point is checked on its own, so an invalid point makes only its own x and y NaN
		// while the other point is still converted.
		double x1 = p1.isValid() ? convertTimeToPixelsAsDouble(p1, timeAxisConverter) : Double.NaN;
		double y1 = p1.isValid() ? convertPriceToPixelsAsDouble(p1, priceAxisConverter, referencePriceProvider) : Double.NaN;

		DrawingPoint p2 = pln.getSecondPoint();
		double x2 = p2.isValid() ? convertTimeToPixelsAsDouble(p2, timeAxisConverter) : Double.NaN;
		double y2 = p2.isValid() ? convertPriceToPixelsAsDouble(p2, priceAxisConverter, referencePriceProvider) : Double.NaN;

		return new ChartPoint[]{new ChartPoint(x1, y1), new ChartPoint(x2, y2)};
	}

	/**
	 * Checks if from given Rectangle valid Integers could be obtained for painting on canvas
	 */
	public static boolean isValidRectangle(ChartRectangle rect) {
		return isValidIntegers(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	public static ChartRectangle getRectangle(BaseTwoPointsLineModel pln, DrawingInfo drawingInfo) {
		ChartPoint[] pnts = getPointsFromModel(pln, drawingInfo.getTimeAxisConverter(),
			drawingInfo.getPriceAxisConverter(), drawingInfo.getReferencePriceProvider());
		return getRectangle(pnts);
	}

	public static ChartRectangle getRectangle(ChartPoint... pnts) {
		// Only the first two points are read, so fewer than two throws
		// ArrayIndexOutOfBoundsException. For example, (30,10) and (10,40) give x 10, y 10, width
		// 20, height 30 in either order.
		int rx = roundToInt(min(pnts[0].getX(), pnts[1].getX()));
		int ry = roundToInt(min(pnts[0].getY(), pnts[1].getY()));
		int rw = roundToInt(abs(pnts[1].getX() - pnts[0].getX()));
		int rh = roundToInt(abs(pnts[1].getY() - pnts[0].getY()));
		return new ChartRectangle(rx, ry, rw, rh);
	}

	public static List<ChartLine> getRectangleBorder(ChartPoint... pnts) {
		final double x1 = pnts[0].getX();
		final double y1 = pnts[0].getY();
		final double x2 = pnts[1].getX();
		final double y2 = pnts[1].getY();
		List<ChartLine> lines = new ArrayList<>();
		// The four edges form a closed loop from the first point: along x1, across along y2, back
		// along x2, then along y1 to the start; e.g. (0,0) and (4,3) give (0,0)-(0,3),
		// (0,3)-(4,3), (4,3)-(4,0), (4,0)-(0,0).
		lines.add(new ChartLine(x1, y1, x1, y2));
		lines.add(new ChartLine(x1, y2, x2, y2));
		lines.add(new ChartLine(x2, y2, x2, y1));
		lines.add(new ChartLine(x2, y1, x1, y1));
		return lines;
	}

}
