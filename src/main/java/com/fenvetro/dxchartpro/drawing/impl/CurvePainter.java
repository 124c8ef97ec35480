/*
 * Paints a curve from three model points: the first and second are its ends, and the third is the
 * point the curve passes through at its middle. getCurveParameters converts all three to pixels
 * and derives the quadratic control point. paint and paintHighlight both use it and skip painting
 * when any point coordinate is unusable. paint draws the three markers, strokes the curve and,
 * when the background is enabled, fills it at the background alpha; paintHighlight only does that
 * fill.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.CurveParameters;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartQuadCurve;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.CurveModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import org.jetbrains.annotations.NotNull;

import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertTimeToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidDoubles;
import static com.fenvetro.dxchartpro.utils.ChartMath.roundToInt;

public class CurvePainter extends BaseThreePointsDrawingPainter<CurveModel, CurvePainter> {
	/**
	 * Paints the marker of each of the three points, unrotated, at its pixel position.
	 */
	private final DrawingMarkerPainter markerPainter;

	public CurvePainter(CurveModel model, DrawingMarkerPainter markerPainter) {
		// There are three vertices, so setPoint rejects any index from 3 up.
		super(model, 3);
		this.markerPainter = markerPainter;
	}

	@Override
	public String getDescription(boolean fullDescription, PriceFormatter fractionalPercentFormat,
		String dateFormat) {
		return getDescription(DrawingPaintersMessageBundle.CURVE, DrawingPaintersMessageBundle.CURVE_FROM,
			fullDescription, dateFormat);
	}

	@Override
	public void paint(ChartCanvas gc, ChartData<?> chartData, DrawingInfo drawingInfo) {
		CurveParameters parameters = getCurveParameters(model, drawingInfo);
		// Only the six point coordinates are checked; the control point is derived from them.
		if (!areParametersValid(parameters)) {
			return;
		}
		int lineWidth = model.getLineStyle().getWidth();

		gc.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
		gc.setColor(model.getColor());

		// active points
		markerPainter.paint(gc, model.getFirstPoint().getMarkerStyle(),
			lineWidth, roundToInt(parameters.getX1()), roundToInt(parameters.getY1()));
		// Markers are painted before the curve, so the curve stroke lands on top of them.
		markerPainter.paint(gc, model.getSecondPoint().getMarkerStyle(),
			lineWidth, roundToInt(parameters.getX2()), roundToInt(parameters.getY2()));
		markerPainter.paint(gc, model.getThirdPoint().getMarkerStyle(),
			lineWidth, roundToInt(parameters.getX3()), roundToInt(parameters.getY3()));

		gc.setColor(model.getColor());
		ChartShape paintedCurve = getCurveShape(parameters);
		gc.draw(paintedCurve);

		// The fill reuses the curve shape and color, with the background alpha applied.
		if (model.getBackground().isEnabled()) {
			gc.setColor(model.getColor(), model.getBackground().getAlpha());
			gc.fill(paintedCurve);
		}
	}

	@NotNull
	private static ChartShape getCurveShape(CurveParameters params) {
		return getCurve(params);
	}

	@Override
	public void paintHighlight(ChartCanvas gc, ChartData<?> chartData, DrawingInfo drawingInfo) {
		// Without a background fill there is nothing to highlight, so nothing is painted.
		if (!model.getBackground().isEnabled()) {
			return;
		}
		CurveParameters params = getCurveParameters(model, drawingInfo);
		if (!areParametersValid(params)) {
			return;
		}
		ChartShape paintedCurve = getCurve(params);
		gc.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
		gc.setColor(model.getColor(), model.getBackground().getAlpha());
		gc.fill(paintedCurve);
	}
	
	@NotNull
	public static CurveParameters getCurveParameters(CurveModel model, DrawingInfo drawingInfo) {
		return getCurveParameters(model, drawingInfo.getTimeAxisConverter(),
			drawingInfo.getPriceAxisConverter(), drawingInfo.getReferencePriceProvider());
	}

	@NotNull
	public static CurveParameters getCurveParameters(CurveModel model, TimeAxisConverter timeAxisConverter,
		PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {

		DrawingPoint point1 = model.getFirstPoint();
		// The conversions aren't validated here; paint and paintHighlight check the results with
		// areParametersValid before using them.
		double x1 = convertTimeToPixelsAsDouble(point1, timeAxisConverter);
		double y1 = convertPriceToPixelsAsDouble(point1, priceAxisConverter, referencePriceProvider);

		DrawingPoint point2 = model.getSecondPoint();
		double x2 = convertTimeToPixelsAsDouble(point2, timeAxisConverter);
		double y2 = convertPriceToPixelsAsDouble(point2, priceAxisConverter, referencePriceProvider);

		DrawingPoint point3 = model.getThirdPoint();
		double x3 = convertTimeToPixelsAsDouble(point3, timeAxisConverter);
		double y3 = convertPriceToPixelsAsDouble(point3, priceAxisConverter, referencePriceProvider);

		// control point chosen so that the curve passes through the third point
		double xAux = (x1 + x2) / 2D;
		double yAux = (y1 + y2) / 2D;
		// At t = 0.5, a quadratic curve sits halfway between the ends' midpoint and the control
		// point, so mirroring the midpoint through the third point puts the curve there. For
		// example, ends (0,0) and (100,0) with third point (50,40) give midpoint (50,0) and
		// control (50,80), whose halfway point is (50,40).
		double xCtrl = 2D * x3 - xAux;
		double yCtrl = 2D * y3 - yAux;

		// The two extension flags come from the first and second points, in that order.
		return new CurveParameters(
			x1, y1, x2, y2, x3, y3, xCtrl,yCtrl,
			point1.isExtended(), point2.isExtended());
	}

	public static ChartShape getCurve(CurveParameters params) {
		// The third point itself isn't passed; only the ends and the control point shape the
		// curve.
		return new ChartQuadCurve(params.getX1(), params.getY1(),
			params.getX2(), params.getY2(), params.getXCtrl(), params.getYCtrl(),
			params.isExtendLeft(), params.isExtendRight());
	}

	private static boolean areParametersValid(CurveParameters params) {
		return isValidDoubles(params.getX1(), params.getY1(),
			params.getX2(), params.getY2(), params.getX3(), params.getY3());
	}
}
