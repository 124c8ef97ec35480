/*
 * Gives a Fibonacci spiral drawing its Swing behaviour: dragging, active-state painting, hit
 * testing and the settings panels. Geometry starts from FibonacciSpiralPainter.getInitialPoints,
 * which turns the model's two anchor points into pixels at index 0 and 1. Where the curve itself
 * matters, FibonacciSpiralPainter.getSpiralPoints then expands those pixels into the spiral
 * polyline. Drags either move one anchor or shift both, working from the drawing as it was before
 * the drag began. The style panel writes edits into the model through listeners and subscribes to
 * the model so that its controls follow later changes.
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
 * Drawing implementation for Fibonacci spiral.
 */
public class SwingFibonacciSpiral extends SwingTunableDrawing<FibonacciSpiralModel, FibonacciSpiralPainter>
    implements InternalActivatableDrawing<FibonacciSpiralModel> {

    /**
     * The model is not stored here; it is wrapped in a new FibonacciSpiralPainter that is passed
     * to the base class.
     */
    public SwingFibonacciSpiral(FibonacciSpiralModel model, DrawingMarkerPainter markerPainter) {
        super(new FibonacciSpiralPainter(model, markerPainter));
    }

    /**
     * Hit testing uses drawingBeforeDragging rather than the live model, so the grabbed handle
     * stays the same even after the live anchors have moved. The first anchor is checked first, so
     * it wins when the two handles overlap.
     */
    @Override
    public void dragByMouse(
        Point start,
        Point nextDraggingPoint,
        Point previousDraggingPoint,
        FibonacciSpiralModel drawingBeforeDragging,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        // The pixel position in previousDraggingPoint becomes the new time and price for a grabbed
        // handle; the price conversion goes through ChartConverter together with the reference
        // price provider.
        long dragTime = timeAxisConverter.convertPixelsToTime(previousDraggingPoint.x);
        double dragPrice = ChartConverter.convertPixelsToPrice(previousDraggingPoint.y, priceAxisConverter, referencePriceProvider);

        ChartPolygon initialPoints =
            FibonacciSpiralPainter.getInitialPoints(drawingBeforeDragging,
            timeAxisConverter, priceAxisConverter, referencePriceProvider);

        if (isOverActivePoint(initialPoints.getXpoints()[0], initialPoints.getYpoints()[0], start)) {
            setPoint(0, dragTime, dragPrice);
        } else if (isOverActivePoint(initialPoints.getXpoints()[1], initialPoints.getYpoints()[1], start)) {
            setPoint(1, dragTime, dragPrice);
        } else {
            // Neither handle was under start, so both anchors move together by the offset between
            // start and nextDraggingPoint.
            shiftPoints(getModel(), drawingBeforeDragging, start, nextDraggingPoint,
                timeAxisConverter, priceAxisConverter, referencePriceProvider);
        }
    }

    /**
     * Paints the selected state in layers: the delegate's highlight first, then the spiral with
     * the model's line stroke and width, then the two anchor handles and a straight line joining
     * them.
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, DrawingInfo info) {
        PriceAxisConverter priceAxisConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = info.getTimeAxisConverter();
        ReferencePriceProvider referencePriceProvider = info.getReferencePriceProvider();

        FibonacciSpiralModel model = getModel();

        // Highlight line
        delegate.paintHighlight(g, chartData, info);

        ChartPolygon initialPoints = FibonacciSpiralPainter.getInitialPoints(model,
            timeAxisConverter, priceAxisConverter, referencePriceProvider);

        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

        // When info reports the settings as opened, the spiral is drawn in the model's colour,
        // otherwise in this active-drawing colour; the handles and joining line always use the
        // active colour.
        ChartColor activeDrawingColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        ChartPolygon spiralPoints = FibonacciSpiralPainter.getSpiralPoints(model, initialPoints);

        // draw spiral
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeDrawingColor);
        FibonacciSpiralPainter.drawSpiral(g, spiralPoints);

        // Points paint
        g.setColor(activeDrawingColor);

        // Painting stops at the first anchor whose pixels fail ChartConverter.isValidIntegers. An
        // invalid first anchor leaves out both handles and the joining line; an invalid second one
        // leaves out only its own handle and the line.
        int firstPixelsX = initialPoints.getXpoints()[0];
        int firstPixelsY = initialPoints.getYpoints()[0];
        if (ChartConverter.isValidIntegers(new int[]{firstPixelsX, firstPixelsY})) {
            drawActivePoint(g, firstPixelsX, firstPixelsY, 8);
        } else {
            return;
        }

        int secondPixelsX = initialPoints.getXpoints()[1];
        int secondPixelsY = initialPoints.getYpoints()[1];
        if (ChartConverter.isValidIntegers(new int[]{secondPixelsX, secondPixelsY})) {
            drawActivePoint(g, secondPixelsX, secondPixelsY, 8);
        } else {
            return;
        }

        // Line between points
        g.drawLine(firstPixelsX, firstPixelsY, secondPixelsX, secondPixelsY);
    }

    /**
     * Reports a hit when (x, y) lies on either anchor handle or on any segment of the spiral
     * polyline. The handles are tested before the spiral points are computed, so a handle hit
     * returns without building the curve.
     */
    @Override
    public boolean isPointOver(int x, int y,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        // Determine points
        ChartPolygon initialPoints = FibonacciSpiralPainter.getInitialPoints(getModel(),
            timeAxisConverter, priceAxisConverter, referencePriceProvider);

        int firstPixelsX = initialPoints.getXpoints()[0];
        int firstPixelsY = initialPoints.getYpoints()[0];

        int secondPixelsX = initialPoints.getXpoints()[1];
        int secondPixelsY = initialPoints.getYpoints()[1];

        // Check - is point over active points
        if (isOverActivePoint(firstPixelsX, firstPixelsY, 8, x, y) ||
            isOverActivePoint(secondPixelsX, secondPixelsY, 8, x, y))
        {
            return true;
        }

        // Check - is point over spiral
        ChartPolygon spiralPoints = FibonacciSpiralPainter.getSpiralPoints(getModel(),
            initialPoints);

        int[] xPixels = spiralPoints.getXpoints();
        int[] yPixels = spiralPoints.getYpoints();

        // Segment i joins polyline points i-1 and i, so n points give n-1 segments; with fewer
        // than two points the loop does not run and only the handle test above can report a hit.
        for (int i = 1; i < spiralPoints.getNpoints(); ++i) {
            ChartLine line = new ChartLine(xPixels[i - 1], yPixels[i - 1], xPixels[i], yPixels[i]);
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a vertical stack of rows: the factory's line-style editor, a clockwise check box, and
     * labelled spinners for coefficient, turns and points per turn. Each control writes straight
     * into the model through its own listener.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> fdf) {
        FibonacciSpiralModel model = getModel();
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        Component lineStyle = fdf.createLineStyleSettingsPanel(model.getLineStyle(), model);
        Box stylePanel = Box.createHorizontalBox();
        stylePanel.add(lineStyle);
        stylePanel.add(Box.createHorizontalGlue());
        p.add(stylePanel);
        p.add(Box.createVerticalStrut(15));

        JCheckBox clockwiseBox = new JCheckBox();
        clockwiseBox.setText(L10N.getMessage(SettingsPanelMessageBundle.CLOCKWISE));
        clockwiseBox.setSelected(model.isClockwise());
        clockwiseBox.addActionListener(
            e -> getModel().setClockwise(clockwiseBox.isSelected())
        );

        stylePanel = Box.createHorizontalBox();
        stylePanel.add(clockwiseBox);
        stylePanel.add(Box.createHorizontalGlue());        
        p.add(stylePanel);
        p.add(Box.createVerticalStrut(5));

        JComponent coefficientTitle = fdf.createLabel(
            LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.COEFFICIENT))
        );
        ChartSwingUtilities.applySizeTo(coefficientTitle, Size.M);
        // The coefficient spinner starts at 0.001 and steps by 0.001, so zero or negative
        // coefficients cannot be entered here; turns likewise start at 0.1 and points per turn at
        // 1.
        JSpinner coefficientSpinner = fdf.createDoubleSpinner(model.getCoefficient(), 0.001, Double.MAX_VALUE, 0.001);
        coefficientSpinner.addChangeListener(
            e -> getModel().setCoefficient((double) coefficientSpinner.getValue())
        );
        // Only the height is fixed at 20 pixels; getWidth() returns the component's current width,
        // which is 0 until it has been laid out.
        coefficientSpinner.setPreferredSize(new Dimension(coefficientSpinner.getWidth(), 20));

        stylePanel = Box.createHorizontalBox();
        stylePanel.add(coefficientTitle);
        stylePanel.add(coefficientSpinner);
        p.add(stylePanel);
        p.add(Box.createVerticalStrut(5));

        JComponent turnsTitle = fdf.createLabel(
            LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.TURNS))
        );
        ChartSwingUtilities.applySizeTo(turnsTitle, Size.M);
        JSpinner turnsSpinner =
            fdf.createDoubleSpinner(model.getTurns(), 0.1, Double.MAX_VALUE, 0.1);
        turnsSpinner.addChangeListener(
            e -> getModel().setTurns((double) turnsSpinner.getValue())
        );
        turnsSpinner.setPreferredSize(new Dimension(turnsSpinner.getWidth(), 20));

        stylePanel = Box.createHorizontalBox();
        stylePanel.add(turnsTitle);
        stylePanel.add(turnsSpinner);
        p.add(stylePanel);
        p.add(Box.createVerticalStrut(5));

        JComponent pptTitle = fdf.createLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.POINTS_PER_TURN)));
        ChartSwingUtilities.applySizeTo(pptTitle, Size.M);
        JSpinner pptSpinner = fdf.createIntegerSpinner(model.getPointsPerTurn(), 1, Integer.MAX_VALUE);
        pptSpinner.addChangeListener(
            e -> getModel().setPointsPerTurn((int) pptSpinner.getValue())
        );

        stylePanel = Box.createHorizontalBox();
        stylePanel.add(pptTitle);
        stylePanel.add(pptSpinner);
        p.add(stylePanel);

        // Copies the model values back into the four controls when the model reports a change, so
        // edits made outside this panel show up here; this listener refreshes only these four
        // controls, not the line-style editor.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            clockwiseBox.setSelected(model.isClockwise());
            coefficientSpinner.setValue(model.getCoefficient());
            turnsSpinner.setValue(model.getTurns());
            pptSpinner.setValue(model.getPointsPerTurn());
        }));

        JPanel styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(p);

        return p;
    }

    /**
     * Puts the model's first and second anchor points into the factory's coordinates panel with
     * indices 1 and 2.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> fdf) {
        FibonacciSpiralModel model = getModel();
        return fdf.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .view();
    }

    /**
     * Shifts both spiral points by the drag offset.
     */
    private static void shiftPoints(FibonacciSpiralModel model,
        FibonacciSpiralModel drawingBeforeDragging,
        Point start, Point nextDraggingPoint,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        // The offset is measured from the drag start and applied to the anchors' pixel positions
        // before the drag, not to the live model, so each call sets an absolute position and
        // repeated calls during one drag do not compound. Example: start (100, 50) and
        // nextDraggingPoint (130, 40) give dx = 30 and dy = -10, so an anchor that was at pixel
        // (200, 80) moves to the time at x 230 and the price at y 70.
        ChartPolygon initialPoints = FibonacciSpiralPainter.getInitialPoints(drawingBeforeDragging,
            timeAxisConverter, priceAxisConverter, referencePriceProvider);
        int dx = nextDraggingPoint.x - start.x;
        int dy = nextDraggingPoint.y - start.y;
        int[] xPixels = initialPoints.getXpoints();
        int[] yPixels = initialPoints.getYpoints();

        // Both anchors get the same pixel offset, so their pixel distance from each other is
        // unchanged by the shift.
        model.getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(xPixels[0] + dx));
        model.getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(xPixels[1] + dx));

        model.getFirstPoint().setPrice(
            ChartConverter.convertPixelsToPrice(yPixels[0] + dy, priceAxisConverter, referencePriceProvider)
        );
        model.getSecondPoint().setPrice(
            ChartConverter.convertPixelsToPrice(yPixels[1] + dy, priceAxisConverter, referencePriceProvider)
        );
    }
}
