/*
 * Adds on-screen interaction and a settings panel to a Fibonacci spiral drawing defined by two
 * anchor points. Each geometric method converts the model's anchors to screen points with
 * CommonPainterUtils.getPointsFromModel and the time, price and reference-price converters. It
 * then builds the spiral polyline with FibonacciSpiralPainter.getSpiralPoints from the same model
 * and points. Active painting, hit testing and bounds all use that same polyline, so what can be
 * clicked and measured matches what is drawn. The style panel writes control changes straight into
 * the model and registers a model listener that copies model values back into the controls.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.FibonacciSpiralPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartMath;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class SwingFibonacciSpiral extends SwingTunableDrawing<FibonacciSpiralModel, FibonacciSpiralPainter> implements InternalActivatableDrawing<FibonacciSpiralModel> {

    /**
     * The painter is built from the given model and marker painter; the constructor stores nothing
     * else.
     */
    public SwingFibonacciSpiral(FibonacciSpiralModel model, DrawingMarkerPainter markerPainter) {
        super(new FibonacciSpiralPainter(model, markerPainter));
    }

    @Override
    public void dragByMouse(Point start, Point dest, Point firstPoint, FibonacciSpiralModel modelCopy, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // Screen points come from modelCopy, not getModel(), and go to the shared drag helper
        // together with the start, destination and first mouse points.
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(modelCopy, timeConverter, priceConverter, priceProvider);
        // The painter's dragging flag is raised only for the duration of the helper call and
        // lowered right after it.
        delegate.setDragging(true);
        SwingCommonPainterUtils.dragByMouse(delegate, start, dest, firstPoint, points, timeConverter, priceConverter, priceProvider);
        delegate.setDragging(false);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        FibonacciSpiralModel model = getModel();
        // The regular highlight is painted first, so the active handles, spiral and connecting
        // line below are drawn on top of it.
        delegate.paintHighlight(g, data, drawingInfo);
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(model, timeConverter, priceConverter, priceProvider);
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        // The polyline is computed before the anchors are checked for validity; it is only drawn
        // once both anchors pass.
        ChartPolygon spiralPoints = FibonacciSpiralPainter.getSpiralPoints(model, points, timeConverter, priceConverter);
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        // Each handle is drawn on its own, so one valid anchor still gets its marker when the
        // other point is invalid.
        boolean drawP0 = points[0].isValid(), drawP1 = points[1].isValid();

        g.setColor(activeColor);
        if (drawP0) {
            x1 = ChartMath.roundToInt(points[0].getX());
            y1 = ChartMath.roundToInt(points[0].getY());
            drawActivePoint(g, x1, y1, ACTIVE_POINT_SIZE);
        }

        if (drawP1) {
            x2 = ChartMath.roundToInt(points[1].getX());
            y2 = ChartMath.roundToInt(points[1].getY());
            drawActivePoint(g, x2, y2, ACTIVE_POINT_SIZE);
        }

        // The spiral and the connecting line both need two anchors, so with either anchor invalid
        // only the handles are drawn.
        if (!drawP0 || !drawP1)
            return;

        // While the settings panel is open the spiral takes the model's colour, so the chosen
        // colour is visible; otherwise it uses the theme's active colour.
        g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
        FibonacciSpiralPainter.drawSpiral(g, spiralPoints);
        // The connecting line between the anchors goes back to the active colour whatever colour
        // the spiral used.
        g.setColor(activeColor);

        g.drawLine(x1, y1, x2, y2);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                               ReferencePriceProvider priceProvider)
    {
        // Tests run in order: anchor handles, then the line between the anchors, then each spiral
        // segment; the first hit returns true.
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(getModel(), timeConverter, priceConverter, priceProvider);
        double x1 = points[0].getX();
        double y1 = points[0].getY();
        double x2 = points[1].getX();
        double y2 = points[1].getY();
        if (isOverActivePoint(x1, y1, ACTIVE_POINT_SIZE, x, y) || isOverActivePoint(x2, y2, ACTIVE_POINT_SIZE, x, y))
            return true;
        if (DrawingsPointOverUtils.isPointOverLine(x, y, new ChartLine(x1, y1, x2, y2)))
            return true;

        ChartPolygon spiralPoints = FibonacciSpiralPainter.getSpiralPoints(getModel(), points, timeConverter, priceConverter);
        int[] xs = spiralPoints.getXpoints();
        int[] ys = spiralPoints.getYpoints();
        // Starting at 1 pairs each vertex with the one before it, so 3 vertices test segments 0–1
        // and 1–2. With fewer than two vertices, no segment is tested.
        for (int i = 1; i < spiralPoints.getNpoints(); i++) {
            ChartLine line = new ChartLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line))
                return true;
        }
        return false;
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
        FibonacciSpiralModel model = getModel();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        {
            Box b = Box.createHorizontalBox();
            // The shared line-style panel edits the model's own LineStyle object, which
            // paintActive reads for stroke and width.
            b.add((Component)factory.createLineStyleSettingsPanel(model.getLineStyle(), model));
            b.add(Box.createHorizontalGlue());
            panel.add(b);
        }
        panel.add(Box.createVerticalStrut(15));
        final JCheckBox clockwise = new JCheckBox();
        {
            clockwise.setText(L10N.getMessage(SettingsPanelMessageBundle.CLOCKWISE));
            clockwise.setSelected(model.isClockwise());
            // The listener writes to getModel() when it fires, not to the local captured earlier.
            clockwise.addActionListener(e -> getModel().setClockwise(clockwise.isSelected()));
            Box b = Box.createHorizontalBox();
            b.add(clockwise);
            b.add(Box.createHorizontalGlue());
            panel.add(b);
            panel.add(Box.createVerticalStrut(5));
        }
        final JSpinner spinnerCoefficient;
        {
            JComponent label = factory.createLabel(LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.COEFFICIENT)));
            ChartSwingUtilities.applySizeTo(label, Size.M);
            // The coefficient runs from 0.001 upward in steps of 0.001, so the spinner never
            // offers zero or a negative value.
            spinnerCoefficient = factory.createDoubleSpinner(model.getCoefficient(), 0.001, Double.MAX_VALUE, 0.001);
            spinnerCoefficient.addChangeListener(e -> getModel().setCoefficient((Double)spinnerCoefficient.getValue()));
            spinnerCoefficient.setPreferredSize(new Dimension(spinnerCoefficient.getWidth(), 20));
            Box b = Box.createHorizontalBox();
            b.add(label);
            b.add(spinnerCoefficient);
            panel.add(b);
            panel.add(Box.createVerticalStrut(5));
        }
        final JSpinner spinnerTurns;
        {
            JComponent label = factory.createLabel(LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.TURNS)));
            ChartSwingUtilities.applySizeTo(label, Size.M);
            // Turns start at 0.1 and step by 0.1; points per turn below start at 1, so every turn
            // has at least one point.
            spinnerTurns = factory.createDoubleSpinner(model.getTurns(), 0.1, Double.MAX_VALUE, 0.1);
            spinnerTurns.addChangeListener(e -> getModel().setTurns((Double)spinnerTurns.getValue()));
            spinnerTurns.setPreferredSize(new Dimension(spinnerTurns.getWidth(), 20));
            Box b = Box.createHorizontalBox();
            b.add(label);
            b.add(spinnerTurns);
            panel.add(b);
            panel.add(Box.createVerticalStrut(5));
        }
        final JSpinner spinnerPointsPerTurn;
        {
            JComponent label = factory.createLabel(LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.POINTS_PER_TURN)));
            ChartSwingUtilities.applySizeTo(label, Size.M);
            spinnerPointsPerTurn = factory.createIntegerSpinner(model.getPointsPerTurn(), 1, Integer.MAX_VALUE);
            spinnerPointsPerTurn.addChangeListener(e -> getModel().setPointsPerTurn((Integer)spinnerPointsPerTurn.getValue()));
            Box b = Box.createHorizontalBox();
            b.add(label);
            b.add(spinnerPointsPerTurn);
            panel.add(b);
        }
        // This keeps the controls in step when the model changes outside this panel.
        // JCheckBox.setSelected does not fire action listeners, so refreshing the checkbox does
        // not write back to the model.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            clockwise.setSelected(model.isClockwise());
            spinnerCoefficient.setValue(model.getCoefficient());
            spinnerTurns.setValue(model.getTurns());
            spinnerPointsPerTurn.setValue(model.getPointsPerTurn());
        }));

        Container resultPanel = new JPanel(new GridLayout());
        resultPanel.add(panel);
        return panel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
        FibonacciSpiralModel model = getModel();
        // The numbers 1 and 2 label the rows for the first and second anchor.
        return factory.createDrawingCoordinatesPanel().point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2).view();
    }

    @Override
    protected Rectangle getBounds(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // Bounds come from the spiral polyline alone, built the same way as in painting and hit
        // testing.
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(getModel(), timeConverter, priceConverter, priceProvider);
        ChartPolygon spiralPoints = FibonacciSpiralPainter.getSpiralPoints(getModel(), points, timeConverter, priceConverter);

        int[] xs = spiralPoints.getXpoints();
        int[] ys = spiralPoints.getYpoints();

        // An empty polyline gives no bounds, and the method returns null.
        if (xs.length == 0)
            return null;

        // Minimum and maximum start at the first vertex, so the loop only widens them from real
        // coordinates.
        int minX = xs[0], maxX = xs[0];
        int minY = ys[0], maxY = ys[0];
        for (int i = 0; i < xs.length; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        // The +1 makes the rectangle cover both extreme pixels: x from 10 to 14 gives width 5.
        return new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
    }
}
