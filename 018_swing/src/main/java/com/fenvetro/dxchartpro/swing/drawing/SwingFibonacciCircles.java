/*
 * Provides the Swing chart drawing for Fibonacci circles: it moves the two anchor points or the
 * whole line under the mouse, paints the active state, tests whether a pixel hits the drawing,
 * reports its vertical extent and builds the style and coordinate settings panels. Each geometric
 * method first turns the model's two points into a screen ChartLine with
 * CommonPainterUtils.getLine, then asks FibonacciCirclesPainter.getOval for one ellipse per
 * segment. The model from getModel is the shared state: the settings checkboxes write into it, and
 * a model listener writes its later changes back into the checkboxes.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.FibonacciCirclesPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingFibonacciCircles
        extends SwingTunableDrawing<FibonacciCirclesModel, FibonacciCirclesPainter>
        implements InternalActivatableDrawing<FibonacciCirclesModel> {

    /**
     * Shared parser whose horizontal and vertical gap values lay out the coefficients settings
     * row.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    public SwingFibonacciCircles(FibonacciCirclesModel model, DrawingMarkerPainter marker) {
        // The painter is built from the model and the marker painter, and the superclass receives
        // only the painter.
        super(new FibonacciCirclesPainter(model, marker));
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, FibonacciCirclesModel initialModel,
                            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
                            ReferencePriceProvider referencePriceProvider) {
        // The target position comes from the snapped point rather than endPoint, so a moved anchor
        // lands on the snapped time and price.
        long newTime = ChartConverter.convertPixelsToTime(snapPoint.x, timeAxisConverter);
        double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceAxisConverter, referencePriceProvider);
        // The hit tests use the anchors of initialModel, the drawing as it was when the drag
        // began, converted to pixels; an anchor is grabbed when the press was under 5 pixels from
        // it. The first point is tested first, so if both anchors lie within 5 pixels of the
        // press, point 0 moves.
        if (startPoint.distance(SwingCommonPainterUtils.toPoint(initialModel.getFirstPoint(), timeAxisConverter,
                priceAxisConverter, referencePriceProvider)) < 5) {
            setPoint(0, newTime, newPrice);
        } else if (startPoint.distance(SwingCommonPainterUtils.toPoint(initialModel.getSecondPoint(), timeAxisConverter,
                priceAxisConverter, referencePriceProvider)) < 5) {
            setPoint(1, newTime, newPrice);
        } else {
            // When neither anchor was grabbed, the whole line is shifted. The reference line comes
            // from the initial model, while the points passed in are the current model's, which
            // the helper updates.
            BaseTwoPointsLineModel model = getModel();
            ChartLine line = CommonPainterUtils.getLine(initialModel, timeAxisConverter, priceAxisConverter,
                    referencePriceProvider);
            SwingCommonPainterUtils.dragByMouse(startPoint, endPoint, line, model.getFirstPoint(), model.getSecondPoint(),
                    timeAxisConverter, priceAxisConverter, referencePriceProvider);
        }
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        PriceAxisConverter priceAxisConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = info.getTimeAxisConverter();
        FibonacciCirclesModel model = getModel();
        ChartLine line = CommonPainterUtils.getLine(model, timeAxisConverter, priceAxisConverter,
                info.getReferencePriceProvider());
        // An invalid screen line means nothing can be placed, so the method draws neither the
        // line, nor the handles, nor the ovals.
        if (!line.isValid()) {
            return;
        }
        drawActiveLine(g, model, line, info);
        // Fills are painted before outlines, so the oval strokes stay on top of the background
        // fills.
        FibonacciCirclesPainter.fillOvals(g, line, model);
        // The last argument is true only while the settings dialog is closed.
        FibonacciCirclesPainter.drawOvals(g, line, model, !info.isSettingsOpened());
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxis,
                               PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        FibonacciCirclesModel model = getModel();
        ChartLine line = CommonPainterUtils.getLine(model, timeAxis, priceAxis, referencePriceProvider);
        boolean overLine = DrawingsPointOverUtils.isPointOverLine(x, y, line);
        boolean overCircle = false;
        // With the background enabled, the hit area is the whole filled interior of the largest
        // enabled oval. Without it, only a thin ring around each enabled oval's outline counts, so
        // clicks inside an unfilled circle fall through.
        if (model.getBackground().isEnabled()) {
            ChartEllipse oval = getBiggestOval(line, getModel().getSortedSegments());
            if (oval != null) {
                Shape ellipse = new Ellipse2D.Double(oval.getX(), oval.getY(), oval.getWidth(), oval.getHeight());
                overCircle = DrawingsPointOverUtils.isPointOverShape(x, y, ellipse);
            }
        } else {
            // Returns at the first enabled segment whose ring contains the point; disabled
            // segments are never hit-tested.
            for (SegmentModel segmentModel : model.getSegments()) {
                if (segmentModel.isEnabled()
                        && DrawingsPointOverUtils.isPointOverShape(x, y, getSegmentOutline(segmentModel, line))) {
                    return true;
                }
            }
        }

        // In both branches a hit on the straight line between the anchors also counts.
        return overLine || overCircle;
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeAxis,
                               PriceAxisConverter priceAxis,
                               ReferencePriceProvider referencePriceProvider) {
        // The top edge is the Y of the tallest oval. If there are no segments, the superclass
        // value is used.
        return getMaxEllipse(timeAxis, priceAxis, referencePriceProvider)
            .map(ChartEllipse::getY)
            .map(Integer::doubleValue)
            .orElse(super.getTopBorder(timeAxis, priceAxis, referencePriceProvider));
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeAxis,
                                  PriceAxisConverter priceAxis,
                                  ReferencePriceProvider referencePriceProvider) {
        // The bottom edge is the oval's Y plus its height; for example Y 40 and height 120 give
        // 160.0.
        return getMaxEllipse(timeAxis, priceAxis, referencePriceProvider)
            .map(chartEllipse -> chartEllipse.getY() + chartEllipse.getHeight())
            .map(Integer::doubleValue)
            .orElse(super.getBottomBorder(timeAxis, priceAxis, referencePriceProvider));
    }

    /**
     * Picks the enabled segment with the largest coefficient value and returns its oval, or null
     * when no segment is enabled, for example when the collection is empty.
     */
    public static ChartEllipse getBiggestOval(ChartLine line, Collection<SegmentModel> segments) {
        Optional<SegmentModel> segmentModel = segments.stream()
                .filter(SegmentModel::isEnabled)
                .max((o1, o2) -> Float.compare(o1.getValue(), o2.getValue()));
        return segmentModel.map(model -> FibonacciCirclesPainter.getOval(line, model))
                .orElse(null);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibonacciCirclesModel model = getModel();

        Container stylePanel = new JPanel();
        // The panel stacks three parts from top to bottom: the main-line style row, the background
        // setting and the coefficients row, separated by 5- and 17-pixel struts.
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(settingsFactory.createSegmentsLineStyleSettingsPanel(
                L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE), model.getLineStyle(), model, model,
                0.001, 1000.0
        ));
        // Horizontal glue takes up the spare width, so the line-style panel stays pinned to the
        // left.
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);

        stylePanel.add(Box.createVerticalStrut(5));
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(
                model.getBackground());
        stylePanel.add(backgroundSettings.getView());
        stylePanel.add(Box.createVerticalStrut(17));
        stylePanel.add(createCoefficientsSetting(settingsFactory));
        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibonacciCirclesModel model = getModel();
        // Lists the first and second anchors as coordinate rows labelled 1 and 2.
        return settingsFactory.createDrawingCoordinatesPanel()
                .point(model.getFirstPoint(), 1)
                .point(model.getSecondPoint(), 2)
                .view();
    }

    private static void drawActiveLine(ChartCanvas g, BaseTwoPointsLineModel model, ChartLine line,
                                       com.fenvetro.dxchartpro.base.DrawingInfo info) {
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        LineStyle lineStyle = model.getLineStyle();
        int width = lineStyle.getWidth();
        // While settings are open the line keeps the model's own color, so the user sees the color
        // being edited; otherwise it uses the theme's active color. The handles below always use
        // the active color.
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeColor);
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
        CommonPainterUtils.drawLine(g, line);
        g.setColor(activeColor);
        // Handle squares grow with the stroke width and are centered on each endpoint. Width 1
        // gives size 6 and half 3, so the square spans x-3 to x+3. The size 4 + 2 * width is
        // always even, so halving it is exact.
        int size = 4 + 2 * width;
        int halfSize = size / 2;
        g.fillRect((int) line.getX1() - halfSize, (int) line.getY1() - halfSize, size, size);
        g.fillRect((int) line.getX2() - halfSize, (int) line.getY2() - halfSize, size, size);
    }

    private Component createCoefficientsSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibonacciCirclesModel model = getModel();

        AbstractButton coeffsAsPercentCheckBox = settingsFactory.createToggleableButton();
        coeffsAsPercentCheckBox.setSelected(model.getCoeffsAsPercent().isEnabled());
        // The percent option is meaningful only while levels are shown, so it starts disabled when
        // they are hidden.
        coeffsAsPercentCheckBox.setEnabled(model.getShowLevels().isEnabled());
        coeffsAsPercentCheckBox.addActionListener(e -> {
            model.getCoeffsAsPercent().setEnabled(coeffsAsPercentCheckBox.isSelected());
        });

        AbstractButton showLevelsCheckBox = settingsFactory.createToggleableButton();
        showLevelsCheckBox.setSelected(model.getShowLevels().isEnabled());
        showLevelsCheckBox.addActionListener(e -> {
            model.getShowLevels().setEnabled(showLevelsCheckBox.isSelected());
            // Toggling level display also enables or disables the percent checkbox, which keeps
            // the same rule as the initial state.
            coeffsAsPercentCheckBox.setEnabled(showLevelsCheckBox.isSelected());
        });

        // Keeps both checkboxes in step with model changes made elsewhere, such as a style reset,
        // and reapplies the enablement rule. A new listener is added each time this panel is
        // built.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            showLevelsCheckBox.setSelected(model.getShowLevels().isEnabled());
            coeffsAsPercentCheckBox.setSelected(model.getCoeffsAsPercent().isEnabled());
            coeffsAsPercentCheckBox.setEnabled(model.getShowLevels().isEnabled());
        }));

        JComponent settingPanel = new JPanel();
        settingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, STYLES.FIBONACCI_CIRCLES_SETTINGS_PANEL_HORIZONTAL_GAP,
                STYLES.FIBONACCI_CIRCLES_SETTINGS_PANEL_VERTICAL_GAP));
        settingPanel.setBorder(BorderFactory.createEmptyBorder());
        settingPanel.add(showLevelsCheckBox);
        String message = L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_SHOW_LEVELS);
        settingPanel.add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSwingFibonacciCirclesLevelLabelId(message), message));
        settingPanel.add(Box.createHorizontalStrut(15));
        settingPanel.add(coeffsAsPercentCheckBox);
        String text = L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_COEFFICIENTS_AS_PERCENTS);
        settingPanel.add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSwingFibonacciCirclesCoefficientLabelId(text), text));
        return settingPanel;
    }

    // Ring-shaped hit area around the segment's ellipse outline
    private static Shape getSegmentOutline(SegmentModel segmentModel, ChartLine line) {
        // The ring is 10 pixels wider and taller than the gap between an outline shrunk by 10
        // pixels and one grown by 10. For a 100-pixel-wide oval, the inner scale 0.9 gives width
        // 90 and the outer scale 1.1 gives width 110, so the ring spans 5 pixels on each side of
        // the drawn outline.
        ChartEllipse oval = FibonacciCirclesPainter.getOval(line, segmentModel);
        RectangularShape shape = new Ellipse2D.Double(oval.getX(), oval.getY(), oval.getWidth(), oval.getHeight());
        Shape innerShape = getScaledShape(shape, 1.0 - 10.0 / shape.getWidth(),
                1.0 - 10.0 / shape.getHeight());
        Shape outerShape = getScaledShape(shape, 1.0 + 10.0 / shape.getWidth(),
                1.0 + 10.0 / shape.getHeight());

        Area innerShapeArea = new Area(innerShape);
        Area outerShapeArea = new Area(outerShape);
        // Subtracting the inner ellipse from the outer one leaves only the band, so points near
        // the center do not count as hits.
        outerShapeArea.subtract(innerShapeArea);

        return outerShapeArea;
    }

    private static Shape getScaledShape(Shape fromShape, double scaleX, double scaleY) {
        Rectangle2D bounds = fromShape.getBounds2D();

        // plusX and plusY cancel the shift that scaling causes on the bounds' origin. Together
        // with the width and height terms, the transform scales about the center of the bounds,
        // not about (0, 0).
        double plusX = bounds.getX() - bounds.getX() * scaleX;
        double plusY = bounds.getY() - bounds.getY() * scaleY;

        AffineTransform transform = new AffineTransform();
        // Worked example: bounds x=0, width 100, scale 0.9 give a translation of 50 - 45 + 0 = 5.
        // The left edge maps to 5 and the right edge to 95, so the center stays at 50.
        transform.translate(bounds.getWidth() / 2 - bounds.getWidth() * scaleX / 2 + plusX,
                bounds.getHeight() / 2 - bounds.getHeight() * scaleY / 2 + plusY);
        transform.scale(scaleX, scaleY);

        return transform.createTransformedShape(fromShape);
    }

    private Optional<ChartEllipse> getMaxEllipse(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis,
                                                 ReferencePriceProvider referencePriceProvider) {
        ChartLine line = CommonPainterUtils.getLine(getModel(), timeAxis, priceAxis, referencePriceProvider);
        // Unlike getBiggestOval, this measures every segment, enabled or not, and chooses by pixel
        // height instead of coefficient value. The result is empty only when the model has no
        // segments.
        return getModel().getSegments().stream().map(segment -> FibonacciCirclesPainter.getOval(line, segment))
            .max(Comparator.comparingDouble(ChartEllipse::getHeight));
    }
}
