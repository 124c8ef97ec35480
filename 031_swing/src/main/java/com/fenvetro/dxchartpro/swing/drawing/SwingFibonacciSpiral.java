/*
 * Swing Fibonacci spiral drawing that moves its two anchors under the mouse, hit-tests the spiral,
 * paints its active state and builds its settings panels. Mouse and paint work start by converting
 * the model's time/price anchors to pixels with FibonacciSpiralPainter.getInitialPoints, then work
 * in pixel space and convert back to time and price when writing to the model. The spiral polyline
 * comes from FibonacciSpiralPainter.getSpiralPoints, which takes those pixel anchors. In the style
 * panel, controls write to the model through listeners, and one model listener pushes model values
 * back into the controls.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartPolygonOfDoubles;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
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
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Default implementation of Fibonacci spiral drawing for Swing.
 */
public class SwingFibonacciSpiral extends SwingTunableDrawing<FibonacciSpiralModel, FibonacciSpiralPainter>
        implements InternalActivatableDrawing<FibonacciSpiralModel> {
    /**
     * Wraps the model in a new FibonacciSpiralPainter together with the marker painter, and hands
     * that painter to the superclass.
     */
    public SwingFibonacciSpiral(FibonacciSpiralModel model, DrawingMarkerPainter painter) {
        super(new FibonacciSpiralPainter(model, painter));
    }

    /**
     * Anchor pixels are taken from initialModel, the state when the drag began, so startPoint is
     * tested against where the anchors were then, not where earlier drag events moved them. A
     * grabbed anchor is set to snapPoint, while a whole-shape move uses the raw
     * startPoint-to-endPoint delta.
     */
    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, FibonacciSpiralModel initialModel,
            TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        long newTime = timeConverter.convertPixelsToTime(snapPoint.x);
        double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceConverter, priceProvider);

        ChartPolygonOfDoubles points = FibonacciSpiralPainter.getInitialPoints(initialModel, timeConverter, priceConverter, priceProvider);

        // The first anchor is tested before the second, so when both anchors sit under the cursor
        // only the first one moves; the early returns stop the whole shape from also being
        // shifted.
        if (isOverActivePoint((int) points.getXpoints()[0], (int) points.getYpoints()[0], startPoint)) {
            this.getModel().getFirstPoint().setTime(newTime);
            this.getModel().getFirstPoint().setPrice(newPrice);
            return;
        }

        if (isOverActivePoint((int) points.getXpoints()[1], (int) points.getYpoints()[1], startPoint)) {
            this.getModel().getSecondPoint().setTime(newTime);
            this.getModel().getSecondPoint().setPrice(newPrice);
            return;
        }

        // Neither anchor was grabbed, so both anchors move together by the drag delta.
        shiftPoints(this.getModel(), initialModel, startPoint, endPoint, timeConverter, priceConverter, priceProvider);
    }

    /**
     * Paints in this order: highlight, an 8-pixel marker on each valid anchor, then, only when
     * both anchors are valid, the spiral and the straight line joining the anchors.
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        PriceAxisConverter priceConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = info.getReferencePriceProvider();
        FibonacciSpiralModel model = getModel();

        delegate.paintHighlight(g, data, info);

        ChartPolygonOfDoubles initialPoints = FibonacciSpiralPainter.getInitialPoints(model, timeConverter, priceConverter, priceProvider);
        LineStyle lineStyle = model.getLineStyle();
        // The line stroke and width are set once and stay in effect for the markers, spiral and
        // connecting line below.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

        ChartPolygon spiralPoints = FibonacciSpiralPainter.getSpiralPoints(model, initialPoints, timeConverter, priceConverter);

        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        double[] initialXpoints = initialPoints.getXpoints();
        double[] initialYpoints = initialPoints.getYpoints();
        boolean validPoint1 = FibonacciSpiralPainter.isValidPoint(initialXpoints[0], initialYpoints[0]);
        boolean validPoint2 = FibonacciSpiralPainter.isValidPoint(initialXpoints[1], initialYpoints[1]);
        g.setColor(activeColor);
        if (validPoint1) {
            x1 = (int) initialXpoints[0];
            y1 = (int) initialYpoints[0];
            drawActivePoint(g, x1, y1, 8);
        }

        if (validPoint2) {
            x2 = (int) initialXpoints[1];
            y2 = (int) initialYpoints[1];
            drawActivePoint(g, x2, y2, 8);
        }

        // With one anchor invalid, only the other anchor's marker appears and neither the spiral
        // nor the connecting line is drawn.
        if (!validPoint1 || !validPoint2) {
            return;
        }

        // While the settings panel is open the spiral takes the model's own colour so the user
        // sees the chosen colour; otherwise it takes the theme's active colour like the markers.
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeColor);
        FibonacciSpiralPainter.drawSpiral(g, spiralPoints);

        // The connecting line is drawn last, in the active colour, so it lies over the spiral.
        g.setColor(activeColor);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * A point counts as over the drawing if it falls within 8 pixels of either anchor or on any
     * segment of the spiral polyline. Anchors are tested first so the spiral points are only
     * computed when needed.
     */
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        ChartPolygonOfDoubles initialPoints = FibonacciSpiralPainter.getInitialPoints(getModel(), timeConverter, priceConverter, priceProvider);
        int x1 = (int) initialPoints.getXpoints()[0];
        int y1 = (int) initialPoints.getYpoints()[0];

        int x2 = (int) initialPoints.getXpoints()[1];
        int y2 = (int) initialPoints.getYpoints()[1];

        if (isOverActivePoint(x1, y1, 8, x, y) || isOverActivePoint(x2, y2, 8, x, y)) {
            return true;
        }

        ChartPolygon spiralPoints = FibonacciSpiralPainter.getSpiralPoints(getModel(), initialPoints, timeConverter, priceConverter);
        int[] xs = spiralPoints.getXpoints();
        int[] ys = spiralPoints.getYpoints();

        // Each pair of consecutive spiral points forms one segment, so N points give N-1 segments;
        // with fewer than two points nothing is tested and the result is false.
        for (int i = 1; i < spiralPoints.getNpoints(); ++i) {
            ChartLine line = new ChartLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stacks four rows vertically: line style, clockwise checkbox, coefficient, turns and points
     * per turn. Coefficient and turns use double spinners with minimum and step 0.001 and 0.1;
     * points per turn is an integer spinner with minimum 1. The returned component is stylePanel
     * itself.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibonacciSpiralModel model = getModel();

        Container stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));

        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);

        stylePanel.add(Box.createVerticalStrut(15));

        final JCheckBox clockwiseCheckBox = new JCheckBox();
        clockwiseCheckBox.setText(L10N.getMessage(SettingsPanelMessageBundle.CLOCKWISE));
        clockwiseCheckBox.setSelected(model.isClockwise());
        // getModel() is read when the event fires, not captured when the panel is built.
        clockwiseCheckBox.addActionListener(e -> getModel().setClockwise(clockwiseCheckBox.isSelected()));
        Box settingsBox = Box.createHorizontalBox();
        settingsBox.add(clockwiseCheckBox);
        settingsBox.add(Box.createHorizontalGlue());
        stylePanel.add(settingsBox);

        stylePanel.add(Box.createVerticalStrut(5));

        JComponent label = (JComponent) settingsFactory.createLabel(
            LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.COEFFICIENT)));
        ChartSwingUtilities.applySizeTo(label, Size.M);
        final JSpinner spinnerCoefficient = settingsFactory.createDoubleSpinner(
            model.getCoefficient(), 0.001, Double.MAX_VALUE, 0.001);
        spinnerCoefficient.addChangeListener(e ->
            getModel().setCoefficient((Double) spinnerCoefficient.getValue())
        );
        spinnerCoefficient.setPreferredSize(new Dimension(spinnerCoefficient.getWidth(), 20));
        settingsBox = Box.createHorizontalBox();
        settingsBox.add(label);
        settingsBox.add(spinnerCoefficient);
        stylePanel.add(settingsBox);

        stylePanel.add(Box.createVerticalStrut(5));

        label = (JComponent) settingsFactory.createLabel(
            LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.TURNS)));
        ChartSwingUtilities.applySizeTo(label, Size.M);
        final JSpinner spinnerTurns = settingsFactory.createDoubleSpinner(
            model.getTurns(), 0.1, Double.MAX_VALUE, 0.1);
        spinnerTurns.addChangeListener(e ->
            getModel().setTurns((Double) spinnerTurns.getValue())
        );
        spinnerTurns.setPreferredSize(new Dimension(spinnerTurns.getWidth(), 20));
        settingsBox = Box.createHorizontalBox();
        settingsBox.add(label);
        settingsBox.add(spinnerTurns);
        stylePanel.add(settingsBox);

        stylePanel.add(Box.createVerticalStrut(5));

        label = (JComponent) settingsFactory.createLabel(
            LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.POINTS_PER_TURN)));
        ChartSwingUtilities.applySizeTo(label, Size.M);
        final JSpinner spinnerPointsPerTurn = settingsFactory.createIntegerSpinner(
            model.getPointsPerTurn(), 1, Integer.MAX_VALUE);
        spinnerPointsPerTurn.addChangeListener(e ->
            getModel().setPointsPerTurn((Integer) spinnerPointsPerTurn.getValue())
        );
        settingsBox = Box.createHorizontalBox();
        settingsBox.add(label);
        settingsBox.add(spinnerPointsPerTurn);
        stylePanel.add(settingsBox);

        // Refreshes all four controls from the model whenever it reports a change, so values set
        // outside this panel appear in the controls.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            clockwiseCheckBox.setSelected(model.isClockwise());
            spinnerCoefficient.setValue(model.getCoefficient());
            spinnerTurns.setValue(model.getTurns());
            spinnerPointsPerTurn.setValue(model.getPointsPerTurn());

        }));

        Container styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);

        return stylePanel;
    }

    /**
     * Offers editable coordinates for the two anchors, labelled 1 and 2, bound to the model's
     * first and second points.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibonacciSpiralModel model = getModel();
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .view();
    }

    /**
     * Offsets both anchors from their drag-start pixel positions by the same delta and converts
     * them back to time and price. Because the base is always initialModel, repeated drag events
     * replace the position rather than adding to it. Example: anchors at x 100 and 180, drag from
     * x 50 to x 70, so diffX is 20 and the new times come from x 120 and 200.
     */
    private static void shiftPoints(FibonacciSpiralModel model, FibonacciSpiralModel initialModel, Point startPoint, Point endPoint, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        ChartPolygonOfDoubles points = FibonacciSpiralPainter.getInitialPoints(initialModel, timeConverter, priceConverter, priceProvider);

        int diffX = endPoint.x - startPoint.x;
        int diffY = endPoint.y - startPoint.y;

        double[] xPoints = points.getXpoints();
        double[] yPoints = points.getYpoints();

        model.getFirstPoint().setTime(timeConverter.convertPixelsToTime(diffX + xPoints[0]));
        model.getSecondPoint().setTime(timeConverter.convertPixelsToTime(diffX + xPoints[1]));

        model.getFirstPoint().setPrice(ChartConverter.convertPixelsToPrice(diffY + yPoints[0], priceConverter, priceProvider));
        model.getSecondPoint().setPrice(ChartConverter.convertPixelsToPrice(diffY + yPoints[1], priceConverter, priceProvider));
    }

}
