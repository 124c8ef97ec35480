/*
 * Adapts the cycle brackets drawing to Swing: a row of circles of one radius, all centred on row
 * Y1, whose geometry comes from CycleBracketsPainter's circle parameters. The painter computes
 * those parameters from the model's two points through the time, price and reference-price
 * converters. A drag that starts near row Y1 resizes the cycle around the grabbed circle, and any
 * other drag shifts both points; both paths write only point times. paintActive and isPointOver
 * recompute the parameters from the current model on each call, so they follow every edit without
 * cached geometry.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.CircleParameters;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CycleBracketsPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

import static com.fenvetro.dxchartpro.drawing.impl.CycleBracketsPainter.areCircleParametersValid;
import static com.fenvetro.dxchartpro.drawing.impl.CycleBracketsPainter.getCentersX;
import static com.fenvetro.dxchartpro.drawing.impl.CycleBracketsPainter.getCircleParameters;
import static com.fenvetro.dxchartpro.drawing.impl.CycleBracketsPainter.getCircles;

public class SwingCycleBrackets extends SwingTunableDrawing<CycleBracketsModel, CycleBracketsPainter> implements InternalActivatableDrawing<CycleBracketsModel> {

	public SwingCycleBrackets(CycleBracketsModel model, DrawingMarkerPainter markerPainter) {
		super(new CycleBracketsPainter(model, markerPainter));
	}

	@Override
	public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, CycleBracketsModel initialModel,
		TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
	{
		// Geometry comes from the model as it was when the drag began, while the live model is
		// rewritten on each call, so repeated calls during one drag don't add up their offsets.
		CircleParameters initialCircleParameters =
			getCircleParameters(initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
		if (!areCircleParametersValid(initialCircleParameters)) {
			return;
		}

		// A press within half a handle (4 px) of the centre row grabs a circle edge; a press
		// anywhere else moves the whole drawing.
		if (Math.abs(startPoint.y - initialCircleParameters.getY1()) <= ACTIVE_POINT_SIZE / 2) {
			int x1 = initialCircleParameters.getX1();
			int x2 = initialCircleParameters.getX2();
			int width = 2 * initialCircleParameters.getRadius();
			// The two loops step the bracket by whole circle widths until its right edge x2 is no
			// more than half a handle right of the press. Example: x1=100, x2=140, r=20 and press
			// x=222 step to x1=180, x2=220.
			while (startPoint.x - x2 > ACTIVE_POINT_SIZE / 2) {
				x2 += width;
				x1 += width;
			}
			while (x2 - startPoint.x > ACTIVE_POINT_SIZE / 2) {
				x2 -= width;
				x1 -= width;
			}
			// The snapped point sets how far the grabbed right edge moves, while the left edge
			// stays at x1, so the grabbed circle becomes the one defined by the two points, with a
			// new width.
			int dx = snapPoint.x - startPoint.x;
			// Only the times of both points are written, so vertical movement of the mouse
			// never alters the price.
			((BaseTwoPointsLineModel) getModel()).getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(x1));
			((BaseTwoPointsLineModel) getModel()).getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(x2 + dx));
		} else {
			shiftPoints(
				(BaseTwoPointsLineModel) getModel(),
				initialModel,
				startPoint,
				endPoint,
				timeAxisConverter,
				priceAxisConverter,
				referencePriceProvider
			);
		}
	}

	@Override
	public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
		CycleBracketsModel model = getModel();
		// The highlight is painted before the validity check, so it shows even when no circles can
		// be computed.
		delegate.paintHighlight(g, data, drawingInfo);

		TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
		PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
		ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();

		CircleParameters circleParameters =
			getCircleParameters(model, timeAxisConverter, priceAxisConverter, referencePriceProvider);
		if (!areCircleParametersValid(circleParameters)) {
			return;
		}

		LineStyle lineStyle = model.getLineStyle();
		// Handles and circles use the model's stroke, but the theme's active colour rather than
		// the line colour.
		g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

		g.setColor(ThemeLoader.getCurrentTheme().getActiveDrawingColor());
		int r = circleParameters.getRadius();
		// Each centre gets a handle at its left and right extremes on row Y1; these are the edges
		// that dragByMouse's edge branch grabs.
		for (Integer centerX : getCentersX(g, circleParameters)) {
			drawActivePoint(g, centerX - r, circleParameters.getY1(), SwingDrawing.ACTIVE_POINT_SIZE);
			drawActivePoint(g, centerX + r, circleParameters.getY1(), SwingDrawing.ACTIVE_POINT_SIZE);
		}

		for (ChartShape circle : getCircles(g, circleParameters)) {
			g.draw(circle);
		}
	}

	@Override
	public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
		ReferencePriceProvider referencePriceProvider)
	{
		CircleParameters circleParameters = CycleBracketsPainter.getCircleParameters(
			getModel(),
			timeAxisConverter,
			priceAxisConverter,
			referencePriceProvider
		);

		int r = circleParameters.getRadius();

		// r <= 0 rejects degenerate geometry and also stops the loops below, which step by 2r,
		// from never ending. The y test drops points farther from the row than the radius plus
		// half a handle.
		if (r <= 0 || Math.abs(y - circleParameters.getY1()) > r + ACTIVE_POINT_SIZE / 2) {
			return false;
		}
		int xCenter = circleParameters.getXCenter();
		// Step to the circle whose horizontal span holds x. Example: xCenter=100, r=20, x=162
		// steps to 140 and then 180, since 160 < 162.
		while (xCenter + r < x) {
			xCenter += 2 * r;
		}
		while (xCenter - r > x) {
			xCenter -= 2 * r;
		}

		double distance = Math.hypot(x - xCenter, y - circleParameters.getY1());

		// A hit means the point is within half a handle of a circle's outline, not inside its
		// area; in the example, a distance of 18 against r=20 counts.
		return Math.abs(distance - r) <= ACTIVE_POINT_SIZE / 2d;
	}

	@Override
	protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
		CycleBracketsModel model = getModel();

		Container stylePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Single column, anchored top-left, with weightx giving the cell all spare width.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1;
		c.gridx = 0;

		stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);

		Container styleContainerPanel = new JPanel(new GridLayout());
		styleContainerPanel.add(stylePanel);

		return stylePanel;
	}

	@Override
	protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
		CycleBracketsModel model = getModel();
		// Only the two times are editable, numbered 1 and 2, matching the drags above, which also
		// write only times.
		return settingsFactory.createDrawingCoordinatesPanel()
			.time(TimeLevelModel.createFromPoint(model.getFirstPoint()), 1)
			.time(TimeLevelModel.createFromPoint(model.getSecondPoint()), 2)
			.view();
	}

	private static void shiftPoints(BaseTwoPointsLineModel model,
		CycleBracketsModel initialModel,
		Point startPoint,
		Point endPoint,
		TimeAxisConverter timeAxisConverter,
		PriceAxisConverter priceAxisConverter,
		ReferencePriceProvider referencePriceProvider)
	{
		CircleParameters initialCircleParameters =
			getCircleParameters(initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
		// The raw end point is used, not a snapped one, and both pixel positions move by the same
		// dx, so the width of the cycle is kept.
		int dx = endPoint.x - startPoint.x;
		model.getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + initialCircleParameters.getX1()));
		model.getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + initialCircleParameters.getX2()));

	}
}
