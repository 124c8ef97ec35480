/*
 * Gives a Fibonacci-rays drawing its Swing behaviour while it is active: mouse dragging, painting,
 * hit-testing and the settings panels. A drag either moves one of the two time/price anchors or
 * shifts both. Drag code reads anchor positions from the initialModel argument and writes results
 * into the points of getModel(). Painting and hit-testing both ask FibRaysPainter for the chart
 * line between the anchors and for each ray's level, so both follow the same geometry. Time and
 * price values are turned into pixels through the axis converters and back again.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.FibRaysPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.tools.SwingShape;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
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

import static com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory.createJLabel;
import static com.fenvetro.dxchartpro.swing.drawing.DrawingsPointOverUtils.isPointOverLine;
import static com.fenvetro.dxchartpro.swing.drawing.DrawingsPointOverUtils.isPointOverPoint;
import static com.fenvetro.dxchartpro.swing.drawing.TunableDrawingHelper.createDrawingModelChangeListener;
import static com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil.buildSwingFibRaysLabelId;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPixelsToPrice;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPixelsToTime;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixels;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertTimeToPixels;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidDoubles;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidIntegers;

/**
 * Drawing wrapper for FibRays.
 */
@SuppressWarnings({"SuspiciousNameCombination", "WeakerAccess"})
public class SwingFibRays extends SwingTunableDrawing<FibRaysModel, FibRaysPainter> implements InternalActivatableDrawing<FibRaysModel> {

    // The model is not stored here. It reaches the superclass only inside the new FibRaysPainter,
    // together with the marker painter.
    public SwingFibRays(FibRaysModel model, DrawingMarkerPainter painter) {
        super(new FibRaysPainter(model, painter));
    }

    // The new position comes from the aligned mouse point, but the choice of which anchor moves
    // depends on the old mouse point. For example, a first anchor at pixel (100, 200) with the old
    // mouse point at (104, 203) is within radius 8, so point 0 jumps to the aligned mouse time and
    // price.
    @Override
    public void dragByMouse(Point oldMousePoint, Point mousePoint, Point alignedMousePoint, FibRaysModel initialModel,
            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
            ReferencePriceProvider referencePriceProvider) {
        long time = convertPixelsToTime(alignedMousePoint.x, timeAxisConverter);
        double price = convertPixelsToPrice(alignedMousePoint.y, priceAxisConverter, referencePriceProvider);
        DrawingPoint firstDrawingPoint = initialModel.getFirstPoint();
        DrawingPoint secondDrawingPoint = initialModel.getSecondPoint();
        int fcx = convertTimeToPixels(firstDrawingPoint.getTime(), timeAxisConverter);
        int fcy = convertPriceToPixels(firstDrawingPoint.getPrice(), priceAxisConverter, referencePriceProvider);
        int ecx = convertTimeToPixels(secondDrawingPoint.getTime(), timeAxisConverter);
        int ecy = convertPriceToPixels(secondDrawingPoint.getPrice(), priceAxisConverter, referencePriceProvider);
        // If any anchor maps to an invalid pixel value, the drag does nothing, so the model never
        // gets coordinates derived from an unusable conversion.
        if (!isValidIntegers(fcx, fcy, ecx, ecy)) {
            return;
        }
        // The first anchor is tested before the second. When both lie within 8 pixels of the old
        // mouse point, the first one moves.
        if (isOverActivePoint(fcx, fcy, 8, oldMousePoint.x, oldMousePoint.y)) {
            setPoint(0, time, price);
        } else if (isOverActivePoint(ecx, ecy, 8, oldMousePoint.x, oldMousePoint.y)) {
            setPoint(1, time, price);
        } else {
            shiftPoints(oldMousePoint, mousePoint, initialModel, timeAxisConverter, priceAxisConverter,
                referencePriceProvider);
        }
    }

    // Draws in two passes over the enabled rays: all shaded wedges first, then rays and labels, so
    // the lines sit on top of the fills. The main line between the anchors is drawn last of all.
    @Override
    public void paintActive(ChartCanvas canvas, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        FibRaysModel fibRays = getModel();
        ChartLine chartLine = FibRaysPainter.getChartLine(fibRays,
            drawingInfo.getPriceAxisConverter(),
            drawingInfo.getReferencePriceProvider(),
            drawingInfo.getTimeAxisConverter());
        // Rays run from the line's origin to the right canvas edge. Nothing is drawn if there is
        // no chart line or if the origin is at or past that edge.
        if (chartLine == null || chartLine.nearX1() >= canvas.getWidth()) {
            return;
        }

        HighlighterModel backgroundFill = fibRays.getBackground();

        List<SegmentModel> chartSegments = FibRaysPainter.getRaysSegments(fibRays);
        // Holds the last enabled segment, not the last one in the list. A disabled ray is skipped
        // without breaking the chain, so a wedge spans two consecutive enabled rays.
        SegmentModel previousSegment = null;
        for (SegmentModel segment : chartSegments) {
            if (!segment.isEnabled()) {
                continue;
            }
            int segmentLevel = FibRaysPainter.getSegmentLevel(chartLine, canvas.getWidth(), segment);
            // draw shade
            if (backgroundFill.isEnabled() && previousSegment != null) {
                // A triangle with corners at the right edge on the current ray's level, at the
                // right edge on the previous ray's level, and at the origin.
                Polygon poly = new Polygon();
                poly.addPoint(canvas.getWidth(), segmentLevel);
                int prevSegmentLevel = FibRaysPainter.getSegmentLevel(chartLine, canvas.getWidth(), previousSegment);
                poly.addPoint(canvas.getWidth(), prevSegmentLevel);
                poly.addPoint(chartLine.nearX1(), chartLine.nearY1());
                // set fill color
                ChartColor fillColor = Float.compare(previousSegment.getValue(), 0f) < 0
                    ? previousSegment.getColor() : segment.getColor();
                // The fill colour is the previous ray's colour when that ray's value is negative,
                // otherwise the current ray's. For example, the pair (-0.5, 0.0) takes the -0.5
                // colour, and (0.5, 1.0) takes the 1.0 colour. Opacity comes from the background
                // setting.
                canvas.setColor(fillColor, backgroundFill.getAlpha());
                canvas.fill(new SwingShape(poly));
            }
            previousSegment = segment;
        }

        // Each drawLabelText call receives the rectangle of the label drawn before it and returns
        // the rectangle to pass to the next call.
        ChartRectangle prevLabel = null;
        for (SegmentModel segment : chartSegments) {
            if (!segment.isEnabled()) {
                continue;
            }
            int level = FibRaysPainter.getSegmentLevel(chartLine, canvas.getWidth(), segment);
            LineStyle lineStyle = segment.getLineStyle();

            // draw ray
            canvas.setColor(drawingInfo.isSettingsOpened() ? segment.getColor() : getActiveDrawingColor());
            // The colour chosen above is the ray's own only while settings are open; otherwise
            // every ray uses the theme's active drawing colour. Stroke type and width come from
            // the ray's own line style.
            canvas.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
            canvas.drawLine(chartLine.nearX1(), chartLine.nearY1(), canvas.getWidth(), level);

            // draw label
            if (fibRays.getCoefficientsVisible().isEnabled()) {
                // Labels always use the theme's active colour, even while settings are open.
                canvas.setColor(getActiveDrawingColor());
                prevLabel = FibRaysPainter.drawLabelText(canvas, chartLine, prevLabel, segment, level);
            }
        }

        // Drawn after all rays so the main line stays visible above them.
        delegate.drawMainLine(canvas, chartLine, drawingInfo, fibRays.getLineStyle(), true);
    }

    // Tests in order from cheapest to broadest: a left cut-off, the two anchors, the main line,
    // then each enabled ray. Each ray is checked only between the origin and the mouse column,
    // using its level at that column.
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
            ReferencePriceProvider referencePriceProvider) {
        ChartLine chartLine = FibRaysPainter.getChartLine(getModel(), priceAxisConverter, referencePriceProvider, timeAxisConverter);
        if (chartLine == null) {
            return false;
        }

        // Anything more than 5 pixels left of the origin misses. For example, with x1 = 100, x =
        // 94 is below 95 and returns false at once.
        if (x < (chartLine.getX1() - 5.0)) {
            return false;
        }
        if (isPointOverPoint(x, y, chartLine.nearX1(), chartLine.nearY1())) {
            return true;
        }
        if (isPointOverPoint(x, y, chartLine.nearX2(), chartLine.nearY2())) {
            return true;
        }
        if (isPointOverLine(x, y, chartLine.getX1(), chartLine.getY1(), chartLine.getX2(), chartLine.getY2())) {
            return true;
        }

        // Integer.MIN_VALUE marks that no enabled ray has been seen yet. When the background is
        // enabled, the vertical stretch at column x between two consecutive enabled rays also
        // counts. For example, levels 150 and 180 make a point at y = 165 a hit, which matches the
        // shaded wedge drawn in paintActive.
        int prevY = Integer.MIN_VALUE;
        for (SegmentModel segment : FibRaysPainter.getRaysSegments(getModel())) {
            if (!segment.isEnabled()) {
                continue;
            }
            int level = FibRaysPainter.getSegmentLevel(chartLine, x, segment);
            if (isPointOverLine(x, y, chartLine.getX1(), chartLine.getY1(), x, level)) {
                return true;
            }
            if (getModel().getBackground().isEnabled()) {
                if (prevY > Integer.MIN_VALUE && isPointOverLine(x, y, x, prevY, x, level)) {
                    return true;
                }
                // Updated only while the background is enabled. Without a fill, only the ray lines
                // themselves can be hit.
                prevY = level;
            }
        }

        return false;
    }

    // Stacks rows vertically: the main line style row, a 5-pixel gap, the background setting, a
    // 17-pixel gap and the coefficients toggle. Horizontal glue keeps the line row packed to the
    // left.
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> drawingSettingsFactory) {
        FibRaysModel fibRays = getModel();

        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineSettingsPanel = Box.createHorizontalBox();
        lineSettingsPanel.add(drawingSettingsFactory.createSegmentsLineStyleSettingsPanel(
                L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE),
                fibRays.getLineStyle(), fibRays, fibRays, -1000.0, 1000.0));
        lineSettingsPanel.add(Box.createHorizontalGlue());
        stylePanel.add(lineSettingsPanel);
        stylePanel.add(Box.createVerticalStrut(5));
        SettingComponent<JComponent> backgroundSetting = drawingSettingsFactory.createBackgroundSetting(fibRays.getBackground());
        stylePanel.add(backgroundSetting.getView());
        stylePanel.add(Box.createVerticalStrut(17));
        stylePanel.add(createCoefficientsSetting(drawingSettingsFactory));
        return stylePanel;
    }


    // Lists the two anchors, numbered 1 and 2, the same order dragByMouse uses for indices 0 and
    // 1.
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> drawingSettingsFactory) {
        FibRaysModel fibRays = getModel();
        return drawingSettingsFactory.createDrawingCoordinatesPanel()
                .point(fibRays.getFirstPoint(), 1)
                .point(fibRays.getSecondPoint(), 2)
                .view();
    }

    // Two-way binding between the toggle and the model's coefficients-visible flag. Clicking
    // writes the flag, and a model listener sets the button back from the flag, so changes made
    // elsewhere show in the button.
    private Component createCoefficientsSetting(DrawingsSettingsFactory<JComponent> drawingSettingsFactory) {
        FibRaysModel fibRays = getModel();
        final AbstractButton coefficientsButton = drawingSettingsFactory.createToggleableButton();
        coefficientsButton.setSelected(fibRays.getCoefficientsVisible().isEnabled());

        coefficientsButton.addActionListener(e -> fibRays.getCoefficientsVisible().setEnabled(coefficientsButton.isSelected()));
        fibRays.addModelListener(createDrawingModelChangeListener(() -> coefficientsButton.setSelected(fibRays.getCoefficientsVisible().isEnabled())));
        JComponent coefficients = new JPanel();
        coefficients.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        coefficients.setBorder(BorderFactory.createEmptyBorder());
        coefficients.add(coefficientsButton);
        String fibonacciCoefficientsLabelText =
                L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RAYS_COEFFICIENTS_VISIBLE);
        coefficients.add(createJLabel(buildSwingFibRaysLabelId(fibonacciCoefficientsLabelText),
                fibonacciCoefficientsLabelText));
        coefficients.add(Box.createHorizontalStrut(15));
        return coefficients;
    }

    // Moves both anchors by the raw mouse delta in pixel space, then converts them back. Time uses
    // integer pixels, while price uses double pixels so the vertical shift is not rounded. For
    // example, dx = 10 and dy = -4 take an anchor at (100, 200.5) to (110, 196.5) before
    // converting back.
    private void shiftPoints(Point oldMousePoint, Point mousePoint, FibRaysModel initialModel,
            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
            ReferencePriceProvider referencePriceProvider) {
        int dx = mousePoint.x - oldMousePoint.x;
        int dy = mousePoint.y - oldMousePoint.y;

        DrawingPoint firstDrawingPoint = initialModel.getFirstPoint();
        DrawingPoint secondDrawingPoint = initialModel.getSecondPoint();
        int fcx = convertTimeToPixels(firstDrawingPoint.getTime(), timeAxisConverter);
        int ecx = convertTimeToPixels(secondDrawingPoint.getTime(), timeAxisConverter);
        double fcy = convertPriceToPixelsAsDouble(firstDrawingPoint.getPrice(), priceAxisConverter, referencePriceProvider);
        double ecy = convertPriceToPixelsAsDouble(secondDrawingPoint.getPrice(), priceAxisConverter, referencePriceProvider);
        // If any anchor pixel value is invalid, neither anchor moves, so the two points cannot be
        // shifted apart from each other.
        if (!isValidIntegers(fcx, ecx) || !isValidDoubles(fcy, ecy)) {
            return;
        }

        // Base positions come from initialModel, but the results go into the points of getModel().
        getModel().getFirstPoint().setTime(convertPixelsToTime(fcx + dx, timeAxisConverter));
        getModel().getSecondPoint().setTime(convertPixelsToTime(ecx + dx, timeAxisConverter));
        getModel().getFirstPoint().setPrice(convertPixelsToPrice(fcy + dy, priceAxisConverter, referencePriceProvider));
        getModel().getSecondPoint().setPrice(convertPixelsToPrice(ecy + dy, priceAxisConverter, referencePriceProvider));
    }

    // Read from the current theme on every call, so paint calls use the theme's active drawing
    // colour at that moment.
    private static ChartColor getActiveDrawingColor() {
        return ThemeLoader.getCurrentTheme().getActiveDrawingColor();
    }
}
