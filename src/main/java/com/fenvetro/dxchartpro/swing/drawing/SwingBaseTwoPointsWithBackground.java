/*
 * Provides the Swing hit-testing, dragging, coordinates panel and active-point painting shared by
 * drawings defined by two model points plus an optional background. Each method first converts the
 * model's points to pixel positions with CommonPainterUtils.getPointsFromModel and then works in
 * pixel space. Subclasses supply the line segments through getLines, and isPointOver tests those
 * segments after the endpoints and the background rectangle. Dragging is handed to
 * SwingCommonPainterUtils, which writes the new time and price values back into the painter's
 * points.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonDrawingPainter;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.awt.Component;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JComponent;

/**
 * Common drawing with two points and background
 */
public abstract class SwingBaseTwoPointsWithBackground<M extends BaseTwoPointsWithBackgroundLineModel, P extends CommonDrawingPainter<M, P>>
	extends SwingTunableDrawing<M, P> implements InternalActivatableDrawing<M> {

	public SwingBaseTwoPointsWithBackground(P painter) {
		super(painter);
	}

	/**
	 * Uses the points of initialModel, not the current model, so each drag step is measured from
	 * where the drawing was when the drag began rather than adding up repeated deltas.
	 */
	@Override
	public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, M initialModel,
			TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		ChartPoint[] points = CommonPainterUtils.getPointsFromModel(
			initialModel, timeConverter, priceConverter, priceProvider);
		SwingCommonPainterUtils.dragByMouse(delegate, startPoint, endPoint, snapPoint,
			points, timeConverter, priceConverter, priceProvider);
	}

	@Override
	public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter,
			PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		ChartPoint[] points = CommonPainterUtils.getPointsFromModel(getModel(), timeConverter, priceConverter, priceProvider);

		// Only indices 0 and 1 are read, so the model must yield at least two points.
		double x1 = points[0].getX();
		double y1 = points[0].getY();
		double x2 = points[1].getX();
		double y2 = points[1].getY();

		// The endpoint handles are tested first, so a click on a handle counts as a hit even when
		// it lies off every line.
		if (isOverActivePoint(x1, y1, ACTIVE_POINT_SIZE, x, y) || isOverActivePoint(x2, y2, ACTIVE_POINT_SIZE, x, y)) {
			return true;
		}

		if (getModel().getBackground().isEnabled()) {
			// Building the rectangle from min and abs makes it independent of point order; for
			// points (100,50) and (40,80) it becomes x=40, y=50, width 60, height 30.
			Shape standard = new Rectangle2D.Double(
					Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
			if (standard.contains(x, y)) {
				return true;
			}
		}

		List<ChartLine> lines = getLines(timeConverter, priceConverter, priceProvider);
		for (ChartLine line : lines) {
			if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
		M model = getModel();
		return settingsFactory.createDrawingCoordinatesPanel()
			.point(model.getFirstPoint(), 1)
			.point(model.getSecondPoint(), 2)
			.view();
	}

	/**
	 * Returns the pixel segments that isPointOver tests one by one; any single segment under the
	 * cursor makes the drawing hit.
	 */
	protected abstract List<ChartLine> getLines(TimeAxisConverter timeTransformation,
			PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider);

	protected void drawActivePoints(ChartCanvas g, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
		ChartPoint[] points = CommonPainterUtils.getPointsFromModel(
				getModel(),
				drawingInfo.getTimeAxisConverter(),
				drawingInfo.getPriceAxisConverter(),
				drawingInfo.getReferencePriceProvider());

		// An invalid first point stops here, so the second handle is not drawn either, even when
		// it is valid.
		if (!points[0].isValid()) {
			return;
		}
		drawActivePoint(g, points[0].getX(), points[0].getY(), ACTIVE_POINT_SIZE);

		if (!points[1].isValid()) {
			return;
		}
		drawActivePoint(g, points[1].getX(), points[1].getY(), ACTIVE_POINT_SIZE);
	}
}
