/*
 * Paints the selected state of a two-point line drawing in Swing, tests whether the mouse is over
 * it, drags it, and builds its settings panels. paintActive asks the delegate painter for the
 * segment between the model's two points. It draws the description text above or below that
 * segment, then the extended line sized to the canvas, then square markers at both points turned
 * to the segment's angle. Hit testing and dragging rebuild the segment from a model through the
 * same delegate, so screen geometry follows the current axis converters. Subclasses choose the
 * text position and can hide the marker and extension settings.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.drawing.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLinePainter;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class BaseSwingExtendedLinePainter<M extends BaseExtendedLineModel, P extends BaseExtendedLinePainter<M, P>>
		extends SwingTunableDrawing<M, P> implements InternalActivatableDrawing<M> {

	/**
	 * Values for the textPosition argument; getTextLine treats any value other than
	 * TEXT_POSITION_BELOW as above.
	 */
	public static final int TEXT_POSITION_ABOVE = 0;
	public static final int TEXT_POSITION_BELOW = 1;
	/**
	 * Subtracted from the segment's angle to get the direction perpendicular to it, used to offset
	 * text placed below the line.
	 */
	private static final double PI_DIV_2 = Math.PI / 2D;

	protected BaseSwingExtendedLinePainter(P delegatePainter) {
		super(delegatePainter);
	}

	@Override
	public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo info) {
		paintActive(g, chartData, info, TEXT_POSITION_ABOVE);
	}

	/**
	 * Draws the text first, then the extended line, then the markers. An invalid segment draws
	 * nothing. An invalid extended line returns after the text, so no line and no markers are
	 * drawn.
	 */
	protected void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo info,
			int textPosition) {
		PriceAxisConverter priceAxisConverter = info.getPriceAxisConverter();
		TimeAxisConverter timeAxisConverter = info.getTimeAxisConverter();
		ChartLine drawingLine = delegate.getLine(getModel(), timeAxisConverter, priceAxisConverter, info.getReferencePriceProvider());
		if (!drawingLine.isValid()) {
			return;
		}
		LineStyle lineStyle = getModel().getLineStyle();
		int width = lineStyle.getWidth();

		int markerSize = getMarkerSize();

		// Description text
		ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
		g.setColor(activeColor);
		String longDateFormat = HostSpecificationReference.getDateTimePattern();
		String description = getDescription(true, info.getPriceFormatter(), longDateFormat);
		ChartLine line = getTextLine(g, drawingLine, description, textPosition);
		CommonPainterUtils.paintText(g, line, description, width);

		// Extended Line
		ChartLine extendedLine = delegate.getExtendedLine(getModel(), timeAxisConverter, priceAxisConverter,
				info.getReferencePriceProvider(), g.getWidth(), g.getHeight());

		// The description is already painted at this point; only the line and the end markers are
		// skipped.
		if (!extendedLine.isValid()) {
			return;
		}

		// While the settings dialog is open, the line shows the model's own color so edits can be
		// seen; text and markers keep the active color.
		g.setColor(info.isSettingsOpened() ? getModel().getColor() : activeColor);
		g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
		CommonPainterUtils.drawLine(g, extendedLine);

		// Marker on the ends
		g.setColor(activeColor);
		// One angle, taken from the unextended segment, turns both markers so their squares line
		// up with the line.
		double angle = CommonPainterUtils.calculateAngle(drawingLine);
		paintActiveMarker(g, angle, drawingLine.nearX1(), drawingLine.nearY1(), markerSize);
		paintActiveMarker(g, angle, drawingLine.nearX2(), drawingLine.nearY2(), markerSize);
	}

	/**
	 * For the below position the whole segment is moved sideways by the text height plus the
	 * marker size. For a horizontal segment (angle 0) with textHeight 20: cos(-π/2)=0 and
	 * sin(-π/2)=-1 give (0,-20), which is negated because the angle lies in [0, π/2], so the shift
	 * is (0,20). At angle π the shift is (0,20) with no negation. The int casts truncate toward
	 * zero.
	 */
	private ChartLine getTextLine(ChartCanvas g, ChartLine defaultLine, String description, int textPosition) {
		if (textPosition == TEXT_POSITION_BELOW) {
			double normalizedAngle = CommonPainterUtils.calculateAngle(defaultLine);
			// Moves negative angles up by 2π so the quadrant test below sees a value of zero or
			// more.
			if (normalizedAngle < 0) {
				normalizedAngle = 2 * Math.PI + normalizedAngle;
			}
			ChartFont font = g.getFont();
			int textHeight = CommonPainterUtils.getTextHeight(description, font.toString(), 0, font.getSize()) + getMarkerSize();
			int shiftX = (int) (textHeight * Math.cos(normalizedAngle - PI_DIV_2));
			int shiftY = (int) (textHeight * Math.sin(normalizedAngle - PI_DIV_2));
			if (normalizedAngle >= 0 && normalizedAngle <= PI_DIV_2) {
				shiftX = -shiftX;
				shiftY = -shiftY;
			}
			return new ChartLine(defaultLine.getX1() + shiftX, defaultLine.getY1() + shiftY, defaultLine.getX2() + shiftX, defaultLine.getY2() + shiftY);
		}
		return defaultLine;
	}

	/**
	 * Rotates the canvas about (x, y), fills a square centred there, then rotates back by -angle
	 * so later drawing is not turned. Because size/2 is an integer, an odd size such as 7 gives
	 * halfSize 3, so the square spans x-3 to x+4.
	 */
	public static void paintActiveMarker(ChartCanvas g, double angle, int x, int y, int size) {
		g.rotate(angle, x, y);
		int halfSize = size / 2;
		g.fillRect(x - halfSize, y - halfSize, size, size);
		g.rotate(-angle, x, y);
	}

	/**
	 * The new time and price come from newPoint. Grab points are checked against initModel, the
	 * state when the drag began, within 5 pixels of startPoint. The first point wins if both are
	 * that close; otherwise the whole line is moved, with the line rebuilt from initModel and the
	 * current model's points passed in to be updated.
	 */
	@Override
	public void dragByMouse(Point startPoint, Point endPoint, Point newPoint, M initModel,
			TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
			ReferencePriceProvider referencePriceProvider) {
		long time = ChartConverter.convertPixelsToTime(newPoint.x, timeConverter);
		double price = ChartConverter.convertPixelsToPrice(newPoint.y, priceConverter, referencePriceProvider);
		double dragPointMargin = 5;
		if (startPoint.distance(SwingCommonPainterUtils.toPoint(initModel.getFirstPoint(), timeConverter, priceConverter, referencePriceProvider)) < dragPointMargin) {
			setPoint(0, time, price);
		} else if (startPoint.distance(SwingCommonPainterUtils.toPoint(initModel.getSecondPoint(), timeConverter, priceConverter,
				referencePriceProvider)) < dragPointMargin) {
			setPoint(1, time, price);
		} else {
			// Move the whole line
			ChartLine line = delegate.getLine(initModel, timeConverter, priceConverter, referencePriceProvider);
			SwingCommonPainterUtils.dragByMouse(startPoint, endPoint, line, getModel().getFirstPoint(), getModel().getSecondPoint(),
					timeConverter, priceConverter, referencePriceProvider);
		}
	}

	/**
	 * A hit is the segment itself, or a ray beyond an extended end pointing away from the other
	 * end. For (0,0)-(10,0) with the first point extended, the ray starts at (0,0) with direction
	 * (-10,0), so points left of the segment also count.
	 */
	@Override
	public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
			ReferencePriceProvider referencePriceProvider) {
		ChartLine line = delegate.getLine(getModel(), timeConverter, priceConverter, referencePriceProvider);
		if (line.isValid()) {
			return DrawingsPointOverUtils.isPointOverLine(x, y, line) ||
					(getModel().getFirstPoint().isExtended() && DrawingsPointOverUtils.isPointOverRay(line.getX1(), line.getY1(),
							line.getX1() - line.getX2(), line.getY1() - line.getY2(), x, y)) ||
					(getModel().getSecondPoint().isExtended() && DrawingsPointOverUtils.isPointOverRay(line.getX2(), line.getY2(),
							line.getX2() - line.getX1(), line.getY2() - line.getY1(), x, y));
		}
		return false;
	}

	/**
	 * Two left-aligned rows stacked vertically with a 25-pixel gap. Glue after each settings panel
	 * pushes it to the left edge.
	 */
	@Override
	protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
		M model = getModel();
		Container panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		Box firstRow = Box.createHorizontalBox();
		firstRow.add(factory.createLineStyleSettingsPanel(model.getLineStyle(), model));
		firstRow.add(Box.createHorizontalGlue());
		panel.add(firstRow);

		Component space = Box.createVerticalStrut(25);
		panel.add(space);

		Box secondRow = Box.createHorizontalBox();
		secondRow.add(factory.createDrawingPointSettingsPanel(model.getFirstPoint(), model.getSecondPoint(),
				hasMarkerStyleSettings(), hasPointExtendedSettings()));
		secondRow.add(Box.createHorizontalGlue());
		panel.add(secondRow);

		return panel;
	}

	/**
	 * Subclasses return false to hide the marker style controls in the point settings panel.
	 */
	protected boolean hasMarkerStyleSettings() {
		return true;
	}

	/**
	 * Subclasses return false to hide the per-point extension controls.
	 */
	protected boolean hasPointExtendedSettings() {
		return true;
	}

	@Override
	protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
		M model = getModel();
		return factory.createDrawingCoordinatesPanel()
				.point(model.getFirstPoint(), 1).point(model.getSecondPoint(), 2)
				.view();
	}

	/**
	 * Grows with the line width: width 1 gives 6 pixels and width 3 gives 10. The same size also
	 * adds to the text offset in getTextLine.
	 */
	private int getMarkerSize() {
		int width = getModel().getLineStyle().getWidth();
		return 2 * width + 4;
	}

}
