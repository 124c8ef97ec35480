/*
 * Static pixel-to-model helpers shared by the Swing drawings. They convert model points (time,
 * price) to pixel points and back. They also find which handle lies under the mouse, and move a
 * drawing during a mouse drag. Every drag variant takes the pixel positions captured at drag start
 * together with the start and end mouse points. It then either moves the one grabbed handle to the
 * snap position or shifts all points by the same pixel offset. In both cases it writes the result
 * through Drawing.setPoint, whose index matches the order of the supplied points.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.CoordinatesProvider;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

/**
 * Utils for common Swing painters
 */
public final class SwingCommonPainterUtils {
	/**
	 * Private so the class, which holds only static helpers, cannot be instantiated.
	 */
	private SwingCommonPainterUtils() { }

	/**
	 * Moves both points by the mouse offset measured against the line's pixel ends, leaving the
	 * points untouched if the line is null or invalid. Both times get the same x offset. For
	 * price, only the point with the higher price is converted from pixels; the other receives the
	 * same price change. If upper 110 becomes 115, lower 100 becomes 105.
	 */
	public static void dragByMouse(Point startPoint, Point endPoint, ChartLine line,
		DrawingPoint firstPoint, DrawingPoint secondPoint, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {

		if (line == null || !line.isValid()) {
			return;
		}

		int diffX = endPoint.x - startPoint.x;
		int diffY = endPoint.y - startPoint.y;

		firstPoint.setTime(ChartConverter.convertPixelsToTime(diffX + line.getX1(),
			timeAxisConverter));
		secondPoint.setTime(ChartConverter.convertPixelsToTime(
			diffX + line.getX2(), timeAxisConverter));

		double upperY;
		DrawingPoint upperPoint;
		DrawingPoint lowerPoint;

		// On equal prices the second point is taken as the upper one.
		if (firstPoint.getPrice() > secondPoint.getPrice()) {
			upperPoint = firstPoint;
			lowerPoint = secondPoint;
			upperY = line.getY1();

		} else {
			upperPoint = secondPoint;
			lowerPoint = firstPoint;
			upperY = line.getY2();
		}

		double upperPrice = upperPoint.getPrice();
		upperPoint.setPrice(ChartConverter.convertPixelsToPrice(
				diffY + upperY, priceAxisConverter, referencePriceProvider));
		// keep the vertical distance between the two points
		lowerPoint.setPrice(lowerPoint.getPrice() + upperPoint.getPrice() - upperPrice);
	}

	public static Point toPoint(DrawingPoint drawingPoint, TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		return toPoint(drawingPoint.getTime(), drawingPoint.getPrice(),
			timeConverter, priceConverter, priceProvider);
	}

	public static ChartPoint toChartPoint(DrawingPoint drawingPoint, TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		return toChartPoint(drawingPoint.getTime(), drawingPoint.getPrice(), timeConverter, priceConverter, priceProvider);
	}

	private static Point toPoint(long time, double price, TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		double xDouble = ChartConverter.convertTimeToPixelsAsDouble(time, timeConverter);
		double yDouble = ChartConverter.convertPriceToPixelsAsDouble(price, priceConverter, priceProvider);
		// A coordinate that converts to NaN becomes Integer.MIN_VALUE rather than being rounded,
		// so callers can spot an unplaceable point.
		int x = Double.isNaN(xDouble) ? Integer.MIN_VALUE : ChartMath.roundToInt(xDouble);
		int y = Double.isNaN(yDouble) ? Integer.MIN_VALUE : ChartMath.roundToInt(yDouble);
		return new Point(x, y);
	}

	public static ChartPoint toChartPoint(long time, double price, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		double xDouble = ChartConverter.convertTimeToPixelsAsDouble(time, timeConverter);
		double yDouble = ChartConverter.convertPriceToPixelsAsDouble(price, priceConverter, priceProvider);
		// Unlike toPoint, NaN values are kept as they are and left for the caller to check.
		return new ChartPoint(xDouble, yDouble);
	}

	/**
	 * Check that mouse position is near to one of active points. Take into account 5 pixel aperture.
	 *
	 * @param points list of active points
	 * @param point mouse position
	 * @return index of the closest point from the list, or -1 if none is near
	 */
	public static int findClosestPoint(List<ChartPoint> points, Point2D point) {
		// Starts unset, and index == -1 marks that no point has matched yet, so the first point
		// inside the aperture always wins before distances are compared.
		double lineLengthNearestPoint = -1;
		int index = -1;

		for (int i = 0; i < points.size(); i++) {
			ChartPoint pt = points.get(i);
			double x = pt.getX() - point.getX();
			double y = pt.getY() - point.getY();
			double lineLength = Math.sqrt(x * x + y * y);
			// The test is strict, so a point exactly 5 pixels away misses. For equal distances the
			// earlier index stays. With distances 3 and 4 the result is the index of the point at
			// 3. An empty list gives -1.
			if (lineLength < 5 && (index == -1 || lineLength < lineLengthNearestPoint)) {
				lineLengthNearestPoint = lineLength;
				index = i;
			}
		}

		return index;
	}

	/**
	 * Adds the same integer pixel offset to every initial point and converts back to time and
	 * price. Because it starts from the initial points and not the current ones, calling it on
	 * every mouse move does not accumulate error.
	 */
	public static void shiftPoints(Drawing<?> painter, List<ChartPoint> initialPoints,
		Point startPoint, Point endPoint, TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {

		int diffX = endPoint.x - startPoint.x;
		int diffY = endPoint.y - startPoint.y;

		for (int i = 0; i < initialPoints.size(); i++) {
			ChartPoint point = initialPoints.get(i);
			painter.setPoint(i,
				ChartConverter.convertPixelsToTime(diffX + point.getX(), timeConverter),
				ChartConverter.convertPixelsToPrice(diffY + point.getY(), priceConverter, priceProvider));
		}
	}

	public static void shiftPoints(Drawing<?> painter, CoordinatesProvider points, Point startPoint, Point endPoint,
		TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		double[] xPoints = points.getXpoints();
		double[] yPoints = points.getYpoints();
		int diffX = endPoint.x - startPoint.x;
		int diffY = endPoint.y - startPoint.y;

		// The loop runs over the x array, so the y array must be at least as long.
		for (int i = 0; i < xPoints.length; i++) {
			painter.setPoint(i, ChartConverter.convertPixelsToTime(diffX + xPoints[i], timeConverter),
				ChartConverter.convertPixelsToPrice(diffY + yPoints[i], priceConverter, priceProvider));
		}
	}

	public static void dragByMouse(Drawing<?> painter, Point startPoint, Point endPoint, Point snapPoint,
		CoordinatesProvider points, TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		double[] xPoints = points.getXpoints();
		double[] yPoints = points.getYpoints();
		// The snap position is converted once, before the loop, and is used only if a handle was
		// grabbed.
		long newTime = timeConverter.convertPixelsToTime(snapPoint.x);
		double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceConverter, priceProvider);

		for (int i = 0; i < xPoints.length; i++) {
			// The first point whose handle contains the drag start is moved to the snap position
			// and no other point changes; only when no handle was grabbed does the whole drawing
			// shift.
			if (SwingDrawing.isOverActivePoint(xPoints[i], yPoints[i], startPoint)) {
				painter.setPoint(i, newTime, newPrice);
				return;
			}
		}

		shiftPoints(painter, points, startPoint, endPoint, timeConverter, priceConverter, priceProvider);
	}

	public static void dragByMouse(Drawing<?> painter, Point startPoint, Point endPoint, Point snapPoint,
		ChartPoint[] points, TimeAxisConverter timeConverter,
		PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		long newTime = timeConverter.convertPixelsToTime(snapPoint.x);
		double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceConverter, priceProvider);

		for (int i = 0; i < points.length; i++) {
			if (SwingDrawing.isOverActivePoint(points[i].getX(), points[i].getY(), startPoint)) {
				painter.setPoint(i, newTime, newPrice);
				return;
			}
		}

		// Wraps the array as a list so the list-based shiftPoints can be reused with the same
		// point indices.
		shiftPoints(painter, Arrays.asList(points), startPoint, endPoint, timeConverter,
			priceConverter, priceProvider);
	}

}
