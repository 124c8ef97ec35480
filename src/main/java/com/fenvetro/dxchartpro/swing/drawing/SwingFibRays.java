/*
 * Paints, hit-tests and configures a Fibonacci rays drawing: a main line between two anchor
 * points, plus one ray per enabled coefficient segment that fans from the line's start to the
 * right edge of the canvas. Geometry and label placement go through static FibRaysPainter helpers.
 * The FibRaysPainter instance handed to the superclass serves as the delegate for dragging and
 * main-line painting. paintActive and isPointOver walk the same enabled segments in list order, so
 * background bands and background hit areas both lie between neighbouring enabled rays. The style
 * panel builds line-style, background and coefficient-visibility controls bound to the shared
 * model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.HighlightModel;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.FibRaysPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.tools.SwingShape;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Polygon;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Selectable, tunable form of the rays drawing. It declares no fields, so all state is reached
 * through getModel and the delegate.
 */
public class SwingFibRays extends SwingTunableDrawing<FibRaysModel, FibRaysPainter>
		implements InternalActivatableDrawing<FibRaysModel> {

	public SwingFibRays(FibRaysModel model, DrawingMarkerPainter drawingMarkerPainter) {
		// The painter is handed to the superclass; dragging and main-line painting later go
		// through delegate.
		super(new FibRaysPainter(model, drawingMarkerPainter));
	}

	@Override
	public void dragByMouse(final Point previous, final Point current, final Point fixed,
							FibRaysModel initialModel,
							TimeAxisConverter timeAxisConverter,
							PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
		// Points come from initialModel rather than the current model. They are converted with the
		// given axis converters and passed, with the previous, current and fixed pointer
		// positions, to the shared drag helper.
		ChartPoint[] points = CommonPainterUtils.getPointsFromModel(
				initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
		SwingCommonPainterUtils.dragByMouse(delegate, previous, current, fixed,
				points, timeAxisConverter, priceAxisConverter, referencePriceProvider);
	}

	@Override
	public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo di) {
		FibRaysModel model = getModel();
		ChartLine line = FibRaysPainter.getChartLine(model,
				di.getPriceAxisConverter(), di.getReferencePriceProvider(),
				di.getTimeAxisConverter());

		// Nothing is painted when the line cannot be built or is invalid, or when its start lies
		// at or past the right canvas edge, because every ray runs from that start to x =
		// getWidth().
		if (line == null || !line.isValid() || line.nearX1() >= g.getWidth()) {
			return;
		}

		HighlighterModel background = model.getBackground();
		List<SegmentModel> segments = FibRaysPainter.getRaysSegments(model);

		// paint background between neighbouring rays
		SegmentModel prevSegment = null;
		for (SegmentModel segment : segments) {
			if (!segment.isEnabled()) {
				continue;
			}

			// The ray's y at the right canvas edge, since the canvas width is passed as the x.
			final int segY = FibRaysPainter.getSegmentLevel(line, g.getWidth(), segment);

			if (background.isEnabled() && prevSegment != null) {
				// Band colour: if the previous segment's coefficient is negative, the band takes
				// the previous segment's colour, otherwise the current one's. For example, -0.5
				// then 0.25 uses the -0.5 colour, while 0.25 then 0.5 uses the 0.5 colour.
				// Float.compare also ranks -0.0 below 0, so a -0.0 coefficient counts as negative
				// here.
				ChartColor color = Float.compare(prevSegment.getValue(), 0F) < 0 ?
						prevSegment.getColor() : segment.getColor();
				// The background is cast to HighlightModel to read its alpha, so getBackground
				// must return one.
				g.setColor(color, ((HighlightModel) background).getAlpha());
				final int prevSegY = FibRaysPainter.getSegmentLevel(line, g.getWidth(), prevSegment);
				// Triangle with its apex at the line start and its base on the right edge between
				// the two rays' levels. Disabled segments are skipped, so a band can span across
				// them.
				Polygon polygon = new Polygon(
						new int[] { g.getWidth(), g.getWidth(), line.nearX1() },
						new int[] { segY, prevSegY, line.nearY1() }, 3
				);
				g.fill(new SwingShape(polygon));
			}
			prevSegment = segment;
		}

		// paint lines of enabled segments
		ChartRectangle prevTextRect = null;
		for (SegmentModel segment : segments) {
			if (!segment.isEnabled()) {
				continue;
			}
			final int segY = FibRaysPainter.getSegmentLevel(line, g.getWidth(), segment);
			LineStyle lineStyle = segment.getLineStyle();

			// While the settings dialog is open, each ray shows its own colour; otherwise every
			// ray uses the theme's active-drawing colour.
			g.setColor(di.isSettingsOpened() ? segment.getColor() : getActiveDrawingColor());
			g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
			g.drawLine(line.nearX1(), line.nearY1(), g.getWidth(), segY);

			if (model.getCoefficientsVisible().isEnabled()) {
				g.setColor(getActiveDrawingColor());
				// The returned rectangle is fed back in, so each label call sees the rectangle
				// returned for the previous label; it starts as null.
				prevTextRect = FibRaysPainter.drawLabelText(g, line, prevTextRect, segment, segY);
			}
		}

		// paint main line
		delegate.drawMainLine(g, line, di, model.getLineStyle(), true);
	}

	@Override
	public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter,
							   PriceAxisConverter priceAxisConverter,
							   ReferencePriceProvider referencePriceProvider) {
		ChartLine line = FibRaysPainter.getChartLine(getModel(),
				priceAxisConverter, referencePriceProvider, timeAxisConverter);

		// points further than 5 px left of the start cannot hit the drawing
		if (line == null || x < line.getX1() - 5.0) {
			return false;
		}

		if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
			return true;
		}

		// Integer.MIN_VALUE marks that no earlier enabled segment has been recorded yet.
		int prevValue = Integer.MIN_VALUE;
		List<SegmentModel> segments = FibRaysPainter.getRaysSegments(getModel());
		for (SegmentModel segment : segments) {
			if (!segment.isEnabled()) {
				continue;
			}
			// The level is taken at the pointer's own x, so the test runs along the ray from the
			// start point only as far as the pointer's column.
			int value = FibRaysPainter.getSegmentLevel(line, x, segment);

			if (DrawingsPointOverUtils.isPointOverLine(x, y, line.getX1(), line.getY1(), x, value)) {
				return true;
			}

			// With the background on, the filled wedge counts as part of the drawing. At column x
			// it spans vertically between the previous ray's level and this one, so a point on
			// that vertical segment is a hit. prevValue is only updated here, so with the
			// background off the vertical check never runs.
			if (getModel().getBackground().isEnabled()) {
				// check that point is over the vertical line between segments
				if (prevValue > Integer.MIN_VALUE
						&& DrawingsPointOverUtils.isPointOverLine(x, y, x, prevValue, x, value)) {
					return true;
				}
				prevValue = value;
			}
		}

		return false;
	}

	@Override
	protected Component createStylePanel(DrawingsSettingsFactory<JComponent> composer) {
		FibRaysModel model = getModel();
		Container container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		// Add line style setting panel
		Box box = Box.createHorizontalBox();
		final double minPrice = -1000;
		final double maxPrice = 1000;

		box.add(composer.createSegmentsLineStyleSettingsPanel(
				L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE), model.getLineStyle(), model, model,
				minPrice, maxPrice
		));
		box.add(Box.createHorizontalGlue());
		container.add(box);
		container.add(Box.createVerticalStrut(5));

		// Create background setting
		SettingComponent<JComponent> backgroundModel = composer.createBackgroundSetting(model.getBackground());
		container.add(backgroundModel.getView());
		container.add(Box.createVerticalStrut(17));

		// Create coefficient setting panel
		container.add(createCoefficientsSetting(composer));

		return container;
	}

	@Override
	protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> composer) {
		FibRaysModel model = getModel();
		return composer.createDrawingCoordinatesPanel()
				.point(model.getFirstPoint(), 1)
				.point(model.getSecondPoint(), 2)
				.view();
	}

	private Component createCoefficientsSetting(DrawingsSettingsFactory<JComponent> composer) {
		FibRaysModel model = getModel();
		AbstractButton checkbox = composer.createToggleableButton();
		// Checkbox and model are kept in sync both ways. The initial state is copied here, clicks
		// write into the model, and the model listener pushes later model changes back into the
		// checkbox.
		checkbox.setSelected(model.getCoefficientsVisible().isEnabled());
		checkbox.addActionListener(e ->
				model.getCoefficientsVisible().setEnabled(checkbox.isSelected()));
		model.addModelListener(
				TunableDrawingHelper.createDrawingModelChangeListener(() ->
						checkbox.setSelected(model.getCoefficientsVisible().isEnabled()))
		);

		JComponent panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.add(checkbox);

		String label = L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RAYS_COEFFICIENTS_VISIBLE);
		panel.add(DxJLabelFactory.createJLabel(
				JLabelUpdateIdUtil.buildSwingFibRaysLabelId(label), label));
		panel.add(Box.createHorizontalStrut(15));
		return panel;
	}

	private static com.fenvetro.dxchartpro.theme.color.ChartColor getActiveDrawingColor() {
		// The theme is looked up on every call, so a theme switch shows at the next paint.
		return ThemeLoader.getCurrentTheme().getActiveDrawingColor();
	}
}
