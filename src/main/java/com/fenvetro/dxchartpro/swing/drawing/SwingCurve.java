/*
 * Swing front end for a curve drawing defined by two end points and a third point, built around a
 * CurvePainter that owns the model and does the main painting. Pixel geometry comes from
 * CurvePainter.getCurveParameters, which dragging, hit-testing, active painting and bounds all
 * use. When the third point cannot be placed, active painting falls back to a straight segment
 * between the ends. The style panel adds line style, background and per-end extension toggles.
 * Each toggle is kept in sync with its model point both ways.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.CurveParameters;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.CurveModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CurvePainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingCurve extends SwingTunableDrawing<CurveModel, CurvePainter> implements InternalActivatableDrawing<CurveModel> {
	/**
	 * The painter is created here from the model and marker painter, so the drawing's model is the
	 * one held by that painter.
	 */
	public SwingCurve(CurveModel model, DrawingMarkerPainter markerPainter) {
		super(new CurvePainter(model, markerPainter));
	}

	@Override
	public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, CurveModel curve,
		TimeAxisConverter timeTransformation, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		// The curve parameters of the drag-start model serve as the point source, so grabbing a
		// handle moves just that point and grabbing elsewhere shifts all points by the mouse
		// offset.
		SwingCommonPainterUtils.dragByMouse(delegate, startPoint, endPoint, snapPoint,
			CurvePainter.getCurveParameters(curve, timeTransformation, priceConverter, priceProvider),
			timeTransformation, priceConverter, priceProvider);
	}

	@Override
	public void paintActive(ChartCanvas ge, ChartData<?> symbolData, com.fenvetro.dxchartpro.base.DrawingInfo info) {
		CurveModel curve = getModel();
		// The highlight is painted before the validity check, so it shows even when the handles
		// below are skipped.
		delegate.paintHighlight(ge, symbolData, info);
		CurveParameters params = CurvePainter.getCurveParameters(curve, info);

		LineStyle lineStyle = curve.getLineStyle();
		int lineWidth = lineStyle.getWidth();

		ge.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);

		if (!ChartConverter.isValidDoubles(params.getX1(), params.getY1(), params.getX2(), params.getY2())) {
			return;
		}

		ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
		ge.setColor(activeColor);

		drawActivePoint(ge, params.getX1(), params.getY1(), ACTIVE_POINT_SIZE);
		drawActivePoint(ge, params.getX2(), params.getY2(), ACTIVE_POINT_SIZE);

		// Without a valid third point only a straight line between the two ends is drawn;
		// otherwise the third handle and the full curve are drawn.
		if (!ChartConverter.isValidDoubles(params.getX3(), params.getY3())) {
			ge.drawLine(ChartMath.roundToInt(params.getX1()),
				ChartMath.roundToInt(params.getY1()),
				ChartMath.roundToInt(params.getX2()),
				ChartMath.roundToInt(params.getY2()));
		} else {
			drawActivePoint(ge, params.getX3(), params.getY3(), ACTIVE_POINT_SIZE);
			ge.draw(CurvePainter.getCurve(params));
		}
	}

	@Override
	protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
		final CurveModel model = getModel();
		JPanel stylePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0;
		c.gridx = 0;

		stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);

		// GridBagLayout copies the constraints on each add, so this top inset affects only the
		// rows added after the line style panel.
		c.insets.top = 20;
		SettingComponent<JComponent> background = settingsFactory.createBackgroundSetting(model.getBackground());
		stylePanel.add(background.getView(), c);

		JPanel extensionsPanel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		if (model.getFirstPoint() != null) {
			extensionsPanel.add(createPointExtendedSetting(settingsFactory, model.getFirstPoint(),
				L10N.getMessage(ChartControlsMessageBundle.EXTENDED_TO_LEFT)));
		}
		if (model.getSecondPoint() != null) {
			// The spacing strut is added only when both toggles are present, so a lone toggle has
			// no leading gap.
			if (model.getFirstPoint() != null) {
				extensionsPanel.add(Box.createHorizontalStrut(15));
			}
			extensionsPanel.add(createPointExtendedSetting(settingsFactory, model.getSecondPoint(),
				L10N.getMessage(ChartControlsMessageBundle.EXTENDED_TO_RIGHT)));
		}
		stylePanel.add(extensionsPanel, c);

		JPanel styleContainerPanel = new JPanel(new GridLayout());
		styleContainerPanel.add(stylePanel);

		return stylePanel;
	}

	private static Component createPointExtendedSetting(DrawingsSettingsFactory<JComponent> settingsFactory,
		DrawingPoint point, String name) {
		AbstractButton checkBox = settingsFactory.createToggleableButton();
		checkBox.setSelected(point.isExtended());
		// The action listener writes the checkbox into the point, and the model listener on the
		// point pushes outside changes back into the checkbox, keeping both in step.
		checkBox.addActionListener(e -> point.setExtended(checkBox.isSelected()));

		JPanel panel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(checkBox);
		panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildDrawingPointSettingsPanelPointExtendedLabelId(name), name));

		point.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> checkBox.setSelected(point.isExtended())));

		return panel;
	}

	@Override
	protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
		CurveModel curve = getModel();
		return settingsFactory.createDrawingCoordinatesPanel()
			.point(curve.getFirstPoint(), 1)
			.point(curve.getSecondPoint(), 2)
			.point(curve.getThirdPoint(), 3)
			.view();
	}

	/**
	 * Tests, in order, the three handles, the right and left extensions when enabled, and the
	 * filled area, which counts only with the background on. Last it samples points along the
	 * curve.
	 */
	@Override
	public boolean isPointOver(int x, int y, TimeAxisConverter timeTransformation,
		PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {

		CurveParameters params = CurvePainter.getCurveParameters(getModel(), timeTransformation, priceConverter, priceProvider);

		if (isOverActivePoint(params.getX1(), params.getY1(), ACTIVE_POINT_SIZE, x, y)
			|| isOverActivePoint(params.getX2(), params.getY2(), ACTIVE_POINT_SIZE, x, y)
			|| isOverActivePoint(params.getX3(), params.getY3(), ACTIVE_POINT_SIZE, x, y)
		) {
			return true;
		}

		Point2D p1 = new Point2D.Double(params.getX1(), params.getY1());
		Point2D p2 = new Point2D.Double(params.getX2(), params.getY2());
		Point2D controlPoint = new Point2D.Double(params.getXCtrl(), params.getYCtrl());
		// The two extensions are built with fixed, different arguments and each is tested only
		// when its end is extended.
		if (params.isExtendRight()) {
			Path2D extendedCurveRight = SwingCanvas.extendedCurveLinesRight(p1, p2, controlPoint, 1.05, 15);
			if (DrawingsPointOverUtils.isPointOverPath(x, y, extendedCurveRight)) {
				return true;
			}
		}
		if (params.isExtendLeft()) {
			Path2D extendedCurveLeft = SwingCanvas.extendedCurveLinesLeft(p1, p2, controlPoint, -15.8, 0.05);
			if (DrawingsPointOverUtils.isPointOverPath(x, y, extendedCurveLeft)) {
				return true;
			}
		}

		QuadCurve2D quadCurve = new QuadCurve2D.Double();
		quadCurve.setCurve(params.getX1(), params.getY1(), params.getXCtrl(), params.getYCtrl(), params.getX2(), params.getY2());
		// A click inside the curve's area counts as a hit only when the background is enabled;
		// otherwise only the outline and extensions are hit targets.
		if (quadCurve.contains(x, y) && getModel().getBackground().isEnabled()) {
			return true;
		}

		// Walks t from 0 in steps of 0.01, about a hundred samples along the curve using the
		// control point. A hit near any sample counts as over the curve.
		for (double t = 0.0; t <= 1; t += 0.01) {
			double xT = UIUtils.quadraticBezier(params.getX1(), controlPoint.getX(), params.getX2(), t);
			double yT = UIUtils.quadraticBezier(params.getY1(), controlPoint.getY(), params.getY2(), t);
			if (DrawingsPointOverUtils.isPointOverPoint(x, y, xT, yT)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected Rectangle getBounds(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
		CurveParameters params = CurvePainter.getCurveParameters(getModel(), timeConverter, priceConverter, referencePriceProvider);
		QuadCurve2D quadCurve = new QuadCurve2D.Double();
		// The third point is passed as the control point, and QuadCurve2D's bounds enclose its
		// control point, so the box always contains the third handle.
		quadCurve.setCurve(params.getX1(), params.getY1(), params.getX3(), params.getY3(), params.getX2(), params.getY2());
		return quadCurve.getBounds();
	}
}
