/*
 * Shows a Fibonacci circles drawing: a main line between two anchors plus one oval per segment,
 * with the oval geometry supplied by FibonacciCirclesPainter. A drag either moves the anchor
 * grabbed within 5 px of the press point or shifts the whole line. Hit-testing depends on whether
 * the background is enabled. When it is, the interior of the largest enabled oval counts. When it
 * is not, only a 10 px band around each enabled oval counts. The vertical borders come from the
 * tallest oval. The settings panels bind check boxes to the model both ways through a model
 * listener.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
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
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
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

/**
 * SwingFibonacciCircles
 * Swing implementation of FibonacciCircles.
 *
 * @see FibonacciCirclesPainter for the details of drawing segments.
 */
public class SwingFibonacciCircles extends SwingTunableDrawing<FibonacciCirclesModel, FibonacciCirclesPainter> implements InternalActivatableDrawing<FibonacciCirclesModel> {

    /**
     * Shared styles instance. It supplies the horizontal and vertical gaps of the coefficients
     * settings row.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    public SwingFibonacciCircles(FibonacciCirclesModel model, DrawingMarkerPainter drawingMarkerPainter) {
        super(new FibonacciCirclesPainter(model, drawingMarkerPainter));
    }

    @Override
    public void dragByMouse(Point start,
                            Point end,
                            Point mouse,
                            FibonacciCirclesModel initialModel,
                            TimeAxisConverter timeAxisConverter,
                            PriceAxisConverter priceAxisConverter,
                            ReferencePriceProvider referencePriceProvider)
    {
        // The current mouse position becomes a time and price, used only when a single anchor is
        // being moved.
        long time = ChartConverter.convertPixelsToTime(mouse.x, timeAxisConverter);
        double price = ChartConverter.convertPixelsToPrice(mouse.y, priceAxisConverter, referencePriceProvider);

        // The press point is compared with the anchors of initialModel, which were fixed at drag
        // start, so the grabbed anchor stays the same for the whole drag. If both anchors lie
        // within 5 px, the first one wins.
        if (start.distance(SwingCommonPainterUtils.toPoint(initialModel.getFirstPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider)) < 5) {
            setPoint(0, time, price);
        } else if (start.distance(SwingCommonPainterUtils.toPoint(initialModel.getSecondPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider)) < 5) {
            setPoint(1, time, price);
        } else {
            // The press was on neither anchor, so the whole drawing is moved. The reference line
            // comes from initialModel, and the current model's two points are updated.
            BaseTwoPointsLineModel model = getModel();
            ChartLine line = CommonPainterUtils.getLine(initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
            SwingCommonPainterUtils.dragByMouse(start, end, line, model.getFirstPoint(), model.getSecondPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        }
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        FibonacciCirclesModel model = getModel();
        ChartLine line = CommonPainterUtils.getLine(model, timeAxisConverter, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        // An invalid line means the anchors cannot be placed on screen. Nothing is painted, not
        // even markers.
        if (!line.isValid()) {
            return;
        }
        // The order is: main line and endpoint markers, then oval fills, then oval outlines. The
        // last argument of drawOvals is true only while the settings dialog is closed.
        drawActiveLine(g, model, line, drawingInfo);
        FibonacciCirclesPainter.fillOvals(g, line, model);
        FibonacciCirclesPainter.drawOvals(g, line, model, !drawingInfo.isSettingsOpened());
    }

    @Override
    public boolean isPointOver(int x,
                               int y,
                               TimeAxisConverter timeAxis,
                               PriceAxisConverter priceAxis,
                               ReferencePriceProvider referencePriceProvider)
    {
        FibonacciCirclesModel model = getModel();
        ChartLine line = CommonPainterUtils.getLine(model, timeAxis, priceAxis, referencePriceProvider);
        // The main line always counts as a hit in the background-enabled branch. The loop branch
        // returns early only on an outline hit and otherwise falls back to overLine.
        boolean overLine = DrawingsPointOverUtils.isPointOverLine(x, y, line);
        boolean overCircle = false;
        // With a background, a click anywhere inside the filled area of the largest enabled oval
        // hits. Without one, only the band around each enabled oval's outline hits, so clicks in
        // empty space between rings fall through.
        if (model.getBackground().isEnabled()) {
            ChartEllipse biggestEllipse = getBiggestOval(line, model.getSortedSegments());
            // no enabled segments means there is no circle to hit
            if (biggestEllipse != null) {
                Shape biggestOval = new Ellipse2D.Double(biggestEllipse.getX(), biggestEllipse.getY(),
                    biggestEllipse.getWidth(), biggestEllipse.getHeight());
                overCircle = DrawingsPointOverUtils.isPointOverShape(x, y, biggestOval);
            }
        } else {
            for (SegmentModel segmentModel : model.getSegments()) {
                if (segmentModel.isEnabled() && DrawingsPointOverUtils.isPointOverShape(x, y, getSegmentOutline(segmentModel, line))) {
                    return true;
                }
            }
        }
        return overLine || overCircle;
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        // The top border is the Y of the tallest oval across all segments. When the model has no
        // segments, the superclass border is used.
        return getMaxEllipse(timeAxis, priceAxis, referencePriceProvider)
            .map(ChartEllipse::getY)
            .map(Integer::doubleValue)
            .orElse(super.getTopBorder(timeAxis, priceAxis, referencePriceProvider));
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        // The bottom border is the oval's Y plus its height, summed as ints and then widened, e.g.
        // y=40 and height=120 give 160.0.
        return getMaxEllipse(timeAxis, priceAxis, referencePriceProvider)
            .map(chartEllipse -> chartEllipse.getY() + chartEllipse.getHeight())
            .map(Integer::doubleValue)
            .orElse(super.getBottomBorder(timeAxis, priceAxis, referencePriceProvider));
    }

    /**
     * Picks the enabled segment with the largest coefficient value, not the tallest oval, and
     * returns its oval. It returns null when no segment is enabled, which isPointOver checks for.
     */
    public static ChartEllipse getBiggestOval(ChartLine line, Collection<SegmentModel> segments) {
        Optional<SegmentModel> segmentModel = segments.stream()
            .filter(SegmentModel::isEnabled)
            .max((o1, o2) -> Float.compare(o1.getValue(), o2.getValue()));
        return segmentModel
            .map(model -> FibonacciCirclesPainter.getOval(line, model))
            .orElse(null);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> drawingFactory) {
        FibonacciCirclesModel model = getModel();
        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(drawingFactory.createSegmentsLineStyleSettingsPanel(
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE), model.getLineStyle(), model, model, 0.001, 1000.0));
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);
        // Fixed struts of 5 px and 17 px separate the line style row, the background setting and
        // the coefficients row.
        stylePanel.add(Box.createVerticalStrut(5));
        SettingComponent<JComponent> backgroundSettings = drawingFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView());
        stylePanel.add(Box.createVerticalStrut(17));
        stylePanel.add(createCoefficientsSetting(drawingFactory));
        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> drawingFactory) {
        FibonacciCirclesModel model = getModel();
        return drawingFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2).view();
    }

    /**
     * Draws the main line in the model colour while settings are open, otherwise in the active
     * colour. Both endpoint squares are always drawn in the active colour.
     */
    private static void drawActiveLine(ChartCanvas g, BaseTwoPointsLineModel model, ChartLine line, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        LineStyle lineStyle = model.getLineStyle();
        int width = lineStyle.getWidth();
        //Draw line
        g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
        CommonPainterUtils.drawLine(g, line);
        //Draw markers
        g.setColor(activeColor);
        // size = 4 + 2 * width is always even, so halfSize is exact and each square is centred on
        // its endpoint before rounding. For example, width 1 gives a 6 px square offset by 3.
        int size = 4 + 2 * width;
        int halfSize = size / 2;
        g.fillRect(ChartMath.roundToInt(line.getX1() - halfSize), ChartMath.roundToInt(line.getY1() - halfSize), size, size);
        g.fillRect(ChartMath.roundToInt(line.getX2() - halfSize), ChartMath.roundToInt(line.getY2() - halfSize), size, size);
    }

    /**
     * Two toggle buttons mirror the model flags. "Coefficients as percent" can only be changed
     * while "show levels" is on. Each button writes its flag on click, and the model listener
     * pushes outside changes back into the buttons.
     */
    private Component createCoefficientsSetting(DrawingsSettingsFactory<JComponent> drawingFactory) {
        //Create check boxes
        FibonacciCirclesModel model = getModel();
        AbstractButton coeffsAsPercentCheckBox = drawingFactory.createToggleableButton();
        coeffsAsPercentCheckBox.setSelected(model.getCoeffsAsPercent().isEnabled());
        coeffsAsPercentCheckBox.setEnabled(model.getShowLevels().isEnabled());
        coeffsAsPercentCheckBox.addActionListener((l) -> model.getCoeffsAsPercent().setEnabled(coeffsAsPercentCheckBox.isSelected()));
        AbstractButton showLevelsCheckBox = drawingFactory.createToggleableButton();
        showLevelsCheckBox.setSelected(model.getShowLevels().isEnabled());
        // Turning "show levels" off also disables the percent toggle but leaves its selected state
        // and the model flag untouched.
        showLevelsCheckBox.addActionListener((e) -> {
            model.getShowLevels().setEnabled(showLevelsCheckBox.isSelected());
            coeffsAsPercentCheckBox.setEnabled(showLevelsCheckBox.isSelected());
        });
        //Add model change listener
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            showLevelsCheckBox.setSelected(model.getShowLevels().isEnabled());
            coeffsAsPercentCheckBox.setSelected(model.getCoeffsAsPercent().isEnabled());
            coeffsAsPercentCheckBox.setEnabled(model.getShowLevels().isEnabled());
        }));
        //Compose
        JPanel settingPanel = new JPanel();
        settingPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
                                              STYLES.FIBONACCI_CIRCLES_SETTINGS_PANEL_HORIZONTAL_GAP,
                                              STYLES.FIBONACCI_CIRCLES_SETTINGS_PANEL_VERTICAL_GAP));
        settingPanel.setBorder(BorderFactory.createEmptyBorder());
        settingPanel.add(showLevelsCheckBox);
        String showLevelsText = L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_SHOW_LEVELS);
        settingPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSwingFibonacciCirclesLevelLabelId(showLevelsText), showLevelsText));
        settingPanel.add(Box.createHorizontalStrut(15));
        settingPanel.add(coeffsAsPercentCheckBox);
        String coeffsAsPercentText = L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_COEFFICIENTS_AS_PERCENTS);
        settingPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSwingFibonacciCirclesCoefficientLabelId(coeffsAsPercentText), coeffsAsPercentText));
        return settingPanel;
    }

    /**
     * Creates outline area with 10px width for ellipse.
     *
     * @param segmentModel model of segment
     * @param line basic line of the drawing
     * @return outline zone
     */
    private static Shape getSegmentOutline(SegmentModel segmentModel, ChartLine line) {
        // The band is the bigger scaled ellipse minus the smaller one. Scale factors 1 ± 10/size
        // make each 10 px larger or smaller in total, i.e. 5 px per side. For example, width 200
        // gives scales 1.05 and 0.95, i.e. widths 210 and 190. At a width of exactly 10 px the
        // inner scale is 0, so the whole ellipse counts as the band.
        ChartEllipse oval = FibonacciCirclesPainter.getOval(line, segmentModel);
        RectangularShape shape = new Ellipse2D.Double(oval.getX(), oval.getY(), oval.getWidth(), oval.getHeight());
        Shape smallerShape = getScaledShape(shape, 1.0 - 10.0 / shape.getWidth(), 1.0 - 10.0 / shape.getHeight());
        Shape biggerShape = getScaledShape(shape, 1.0 + 10.0 / shape.getWidth(), 1.0 + 10.0 / shape.getHeight());
        Area smallerArea = new Area(smallerShape);
        Area biggerArea = new Area(biggerShape);
        biggerArea.subtract(smallerArea);
        return biggerArea;
    }

    /**
     * Scales the shape about the centre of its bounds rather than about the origin. The
     * translation undoes both the origin shift of the bounds position and the change in half-size.
     * Trace with x=100, w=200, scale 1.05: plusX = -5, translate = 100 - 105 - 5 = -10, new x =
     * 105 - 10 = 95, width 210. The range 95..305 keeps centre 200.
     */
    private static Shape getScaledShape(Shape fromShape, double scaleX, double scaleY) {
        Rectangle2D fromShapeRectangle2D = fromShape.getBounds2D();
        double plusX = fromShapeRectangle2D.getX() - fromShapeRectangle2D.getX() * scaleX;
        double plusY = fromShapeRectangle2D.getY() - fromShapeRectangle2D.getY() * scaleY;
        AffineTransform t = new AffineTransform();
        t.translate(fromShapeRectangle2D.getWidth() / 2 -
            fromShapeRectangle2D.getWidth() * scaleX / 2 + plusX,
            fromShapeRectangle2D.getHeight() / 2 -
                fromShapeRectangle2D.getHeight() * scaleY / 2 + plusY);
        t.scale(scaleX, scaleY);
        return t.createTransformedShape(fromShape);
    }

    /**
     * Unlike getBiggestOval, this includes disabled segments and picks by pixel height, not
     * coefficient value. It returns an empty Optional only when there are no segments.
     */
    private Optional<ChartEllipse> getMaxEllipse(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        ChartLine line = CommonPainterUtils.getLine(getModel(), timeAxis, priceAxis, referencePriceProvider);
        return getModel().getSegments().stream()
            .map(segment -> FibonacciCirclesPainter.getOval(line, segment))
            .max(Comparator.comparingDouble(ChartEllipse::getHeight));
    }
}
