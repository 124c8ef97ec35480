/*
 * Lets the user drag, paint, hit-test and configure a Fibonacci spiral drawing that is defined by
 * two anchor points. Each step converts the anchors of a model to pixels with
 * FibonacciSpiralPainter.getInitialPoints and works in pixel space. Dragging either moves one
 * anchor to the snapped cursor or shifts both anchors by the mouse offset, always measured against
 * the model captured when the drag started. The settings panel writes control changes into
 * getModel(), and a model listener copies model values back into the controls so both stay in
 * step.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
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
 * A {@link TunableDrawing} implementation for Fibonacci Spiral tool.
 */
public class SwingFibonacciSpiral extends SwingTunableDrawing<FibonacciSpiralModel, FibonacciSpiralPainter> implements InternalActivatableDrawing<FibonacciSpiralModel> {
    /**
     * Create {@link SwingFibonacciSpiral}
     *
     * @param model           The model
     * @param markerPainter   The marker painter objects to use to draw anchor points
     */
    public SwingFibonacciSpiral(FibonacciSpiralModel model, DrawingMarkerPainter markerPainter) {
        super(new FibonacciSpiralPainter(model, markerPainter));
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, FibonacciSpiralModel initialModel,
                            TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        // The snapped cursor position is turned into time and price here, but it is used only when
        // a single anchor is being dragged; a whole-shape move uses the raw press and drag points
        // instead.
        long dragPositionTime = timeAxis.convertPixelsToTime(snapPoint.x);
        double dragPositionPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceAxis, referencePriceProvider);
        // Hit-testing uses the anchor positions of initialModel, so the press point decides which
        // anchor is grabbed even after the current model has moved away from it.
        ChartPolygon points = FibonacciSpiralPainter.getInitialPoints(initialModel, timeAxis, priceAxis, referencePriceProvider);

        // The first anchor is tested before the second, so if both anchors lie under the press
        // point, the first one is the one that moves.
        if (isOverActivePoint(points.getXpoints()[0], points.getYpoints()[0], startPoint)) {
            setPoint(0, dragPositionTime, dragPositionPrice);
        } else if (isOverActivePoint(points.getXpoints()[1], points.getYpoints()[1], startPoint)) {
            setPoint(1, dragPositionTime, dragPositionPrice);
        } else {
            // A press away from both anchors moves the whole spiral and keeps its shape in pixel
            // terms.
            shiftPoints(getModel(), initialModel, startPoint, endPoint, timeAxis, priceAxis, referencePriceProvider);
        }
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, DrawingInfo drawingInfo) {
        // Layers are painted in order: highlight, then spiral, then anchor markers and the line
        // joining them, so the markers end up on top of the curve.
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();

        FibonacciSpiralModel fsModel = getModel();

        // draw highlight
        delegate.paintHighlight(g, chartData, drawingInfo);

        // anchor points
        ChartPolygon points = FibonacciSpiralPainter.getInitialPoints(fsModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
        LineStyle lineStyle = fsModel.getLineStyle();
        // The model's line style is set before anything is drawn, so it applies to the spiral and
        // also to the joining line drawn at the end.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        ChartColor activeDrawingColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

        // draw spiral
        ChartPolygon spiralChartPolygon = FibonacciSpiralPainter.getSpiralPoints(fsModel, points);
        // While the settings panel is open, the spiral is drawn in its own colour so edits can be
        // previewed; otherwise it uses the theme's active colour.
        g.setColor(drawingInfo.isSettingsOpened() ? fsModel.getColor() : activeDrawingColor);
        FibonacciSpiralPainter.drawSpiral(g, spiralChartPolygon);

        // draw active points
        g.setColor(activeDrawingColor);
        int x1 = points.getXpoints()[0];
        int y1 = points.getYpoints()[0];
        // If the first anchor fails the validity check, painting stops here, so neither marker and
        // no joining line are drawn.
        if (!ChartConverter.isValidIntegers(new int[]{x1, y1})) {
            return;
        }
        drawActivePoint(g, x1, y1, 8);
        int x2 = points.getXpoints()[1];
        int y2 = points.getYpoints()[1];
        // If only the second anchor is invalid, the first marker stays but the second marker and
        // the joining line are skipped.
        if (!ChartConverter.isValidIntegers(new int[]{x2, y2})) {
            return;
        }
        drawActivePoint(g, x2, y2, 8);
        g.drawLine(x1, y1, x2, y2);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // check if points are over first
        ChartPolygon points = FibonacciSpiralPainter.getInitialPoints(getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        int x1 = points.getXpoints()[0];
        int y1 = points.getYpoints()[0];
        int x2 = points.getXpoints()[1];
        int y2 = points.getYpoints()[1];
        // The radius of 8 matches the marker size used in paintActive, so the clickable area of an
        // anchor is the same as its drawn marker.
        if (isOverActivePoint(x1, y1, 8, x, y) || isOverActivePoint(x2, y2, 8, x, y)) {
            return true;
        }

        // calculate spiral connect points
        ChartPolygon spiralChartPoints = FibonacciSpiralPainter.getSpiralPoints(getModel(), points);

        int[] xPoints = spiralChartPoints.getXpoints();
        int[] yPoints = spiralChartPoints.getYpoints();
        // The spiral is treated as a polyline: with 4 points, the segments 0-1, 1-2 and 2-3 are
        // tested in turn. With fewer than 2 points the loop never runs and only the anchors can be
        // hit.
        for (int i = 1; i < spiralChartPoints.getNpoints(); i++) {
            ChartLine line = new ChartLine(xPoints[i - 1], yPoints[i - 1], xPoints[i], yPoints[i]);
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> drawingsSettingsFactory) {
        // Builds a vertical stack of rows: line style, direction check box, then coefficient,
        // turns and points per turn, each as a label and spinner pair.
        final FibonacciSpiralModel model = getModel();

        Container panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // line style
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(drawingsSettingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        panel.add(lineStyleBox);
        panel.add(Box.createVerticalStrut(15));
        // spiral rotate direction clockwise or counter clockwise
        final JCheckBox rotateCheckBox = new JCheckBox();
        rotateCheckBox.setText(L10N.getMessage(SettingsPanelMessageBundle.CLOCKWISE));
        rotateCheckBox.setSelected(model.isClockwise());
        // The listener reads getModel() when the event fires instead of using the captured local
        // model.
        rotateCheckBox.addActionListener(e -> getModel().setClockwise(rotateCheckBox.isSelected()));
        Box settingsBox = Box.createHorizontalBox();
        settingsBox.add(rotateCheckBox);
        settingsBox.add(Box.createHorizontalGlue());
        panel.add(settingsBox);
        panel.add(Box.createVerticalStrut(5));
        // setup coefficient
        JComponent coefficientLabel = (JComponent) drawingsSettingsFactory.createLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.COEFFICIENT)));
        ChartSwingUtilities.applySizeTo(coefficientLabel, Size.M);
        // Coefficient values start at 0.001 and step by 0.001, with no real upper bound. The
        // spinner value is cast to Double, which fits createDoubleSpinner.
        final JSpinner coefficientSpinner = drawingsSettingsFactory.createDoubleSpinner(model.getCoefficient(), 0.001, Double.MAX_VALUE, 0.001);
        coefficientSpinner.addChangeListener(e -> getModel().setCoefficient((Double) coefficientSpinner.getValue()));
        // Only the preferred height is fixed, at 20 pixels; the width is taken from the spinner's
        // current width.
        coefficientSpinner.setPreferredSize(new Dimension(coefficientSpinner.getWidth(), 20));
        settingsBox = Box.createHorizontalBox();
        settingsBox.add(coefficientLabel);
        settingsBox.add(coefficientSpinner);
        panel.add(settingsBox);
        panel.add(Box.createVerticalStrut(5));
        // setup turns
        JComponent turnsLabelJComponent = (JComponent) drawingsSettingsFactory.createLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.TURNS)));
        ChartSwingUtilities.applySizeTo(turnsLabelJComponent, Size.M);
        // Turns start at 0.1 and step by 0.1, in the same way as the coefficient spinner.
        final JSpinner turnsSpinner = drawingsSettingsFactory.createDoubleSpinner(model.getTurns(), 0.1, Double.MAX_VALUE, 0.1);
        turnsSpinner.addChangeListener(e -> getModel().setTurns((Double) turnsSpinner.getValue()));
        turnsSpinner.setPreferredSize(new Dimension(turnsSpinner.getWidth(), 20));
        settingsBox = Box.createHorizontalBox();
        settingsBox.add(turnsLabelJComponent);
        settingsBox.add(turnsSpinner);
        panel.add(settingsBox);
        panel.add(Box.createVerticalStrut(5));
        // setup points per turn
        JComponent pointsPerTurnLabel = (JComponent) drawingsSettingsFactory.createLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.POINTS_PER_TURN)));
        ChartSwingUtilities.applySizeTo(pointsPerTurnLabel, Size.M);
        // Points per turn is an integer of at least 1, and the listener casts the spinner value to
        // Integer.
        final JSpinner pointsPerTurnSpinner = drawingsSettingsFactory.createIntegerSpinner(model.getPointsPerTurn(), 1, Integer.MAX_VALUE);
        pointsPerTurnSpinner.addChangeListener(e -> getModel().setPointsPerTurn((Integer) pointsPerTurnSpinner.getValue()));
        settingsBox = Box.createHorizontalBox();
        settingsBox.add(pointsPerTurnLabel);
        settingsBox.add(pointsPerTurnSpinner);
        panel.add(settingsBox);
        // add model change listener
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            rotateCheckBox.setSelected(model.isClockwise());
            coefficientSpinner.setValue(model.getCoefficient());
            turnsSpinner.setValue(model.getTurns());
            pointsPerTurnSpinner.setValue(model.getPointsPerTurn());
        }));

        Container tabPanel = new JPanel(new GridLayout());
        tabPanel.add(panel);
        return panel;
    }
    
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> drawingsSettingsFactory) {
        FibonacciSpiralModel model = getModel();
        // Lists the first and second anchors as coordinate rows numbered 1 and 2.
        return drawingsSettingsFactory.createDrawingCoordinatesPanel().
                point(model.getFirstPoint(), 1).
                point(model.getSecondPoint(), 2).
                view();
    }

    /**
     * Both anchors are moved by the same pixel offset from their start-of-drag positions and then
     * converted back to time and price. For example, a press at (100,50) and a drag to (130,40)
     * give an offset of (30,-10), so an anchor at pixel (200,120) moves to (230,110).
     */
    private static void shiftPoints(FibonacciSpiralModel model, FibonacciSpiralModel startModel, Point mousePressedPoint, Point mouseDragPoint, TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        ChartPolygon points = FibonacciSpiralPainter.getInitialPoints(startModel, timeAxis, priceAxis, referencePriceProvider);
        // The offsets are measured from the press point, not from the last drag event, so repeated
        // calls during one drag set absolute positions and do not add up.
        int dragDelta = mouseDragPoint.x - mousePressedPoint.x;
        int dragPriceDelta = mouseDragPoint.y - mousePressedPoint.y;
        int[] xPoints = points.getXpoints();
        int[] yPoints = points.getYpoints();
        model.getFirstPoint().setTime(timeAxis.convertPixelsToTime(dragDelta + xPoints[0]));
        model.getSecondPoint().setTime(timeAxis.convertPixelsToTime(dragDelta + xPoints[1]));
        // Prices are converted from the shifted pixels rather than by adding a price difference,
        // so each anchor's new price follows the price axis mapping at its own position.
        model.getFirstPoint().setPrice(ChartConverter.convertPixelsToPrice(dragPriceDelta + yPoints[0], priceAxis, referencePriceProvider));
        model.getSecondPoint().setPrice(ChartConverter.convertPixelsToPrice(dragPriceDelta + yPoints[1], priceAxis, referencePriceProvider));
    }
}
