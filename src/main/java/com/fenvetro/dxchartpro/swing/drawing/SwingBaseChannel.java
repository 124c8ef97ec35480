/*
 * Gives two-line channel drawings their shared Swing behaviour: painting while active, hit
 * testing, dragging, vertical extent and settings panels. Subclasses supply a BaseChannelPainter,
 * whose getLines maps keys to the channel's pixel lines. The lower and upper keys pick out the two
 * boundary lines used for hit testing and labelling. Three handles drive dragging and painting:
 * the two model points, plus a third at the second point's time, raised by the model height in
 * price. Panels keep the height spinner and the model in step through model listeners.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelPainter;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLinePainter;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Collection;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class SwingBaseChannel <M extends BaseChannelModel, P extends BaseChannelPainter<M, P>>
    extends SwingTunableDrawing<M, P> implements InternalActivatableDrawing<M> {

    protected SwingBaseChannel(P delegate) {
        super(delegate);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        M model = getModel();
        Map<Double, ChartLine> lines = delegate.getLines(
            model,
            timeConverter,
            priceConverter,
            priceProvider
        );
        // The channel fill is painted only when the background is enabled, and before the lines so
        // the lines draw on top.
        if (model.getBackground().isEnabled()) {
            delegate.paintHighlight(g, model, lines);
        }

        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();

        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        // While the settings dialog is open, lines show the model colour so style edits can be
        // previewed; otherwise they use the theme's active colour.
        g.setColor((drawingInfo.isSettingsOpened()) ? model.getColor() : activeColor);
        for (Map.Entry<Double, ChartLine> entry : lines.entrySet()) {
            ChartLine line = entry.getValue();

            if (!line.isValid()) {
                continue;
            }
            // Reset for every line because labelling the upper line switches the colour to the
            // active colour. Without this, later lines would lose the model colour while settings
            // are open.
            g.setColor((drawingInfo.isSettingsOpened()) ? model.getColor() : activeColor);

            // The line is extended across the canvas as the model's extension flags and two points
            // dictate. If that fails to give a valid line, the plain segment is drawn.
            ChartLine lineEx = BaseExtendedLinePainter.getExtendedLine(
                line,
                model.getFirstPoint(),
                model.getSecondPoint(),
                g.getWidth(),
                g.getHeight()
            );
            CommonPainterUtils.drawLine(g, lineEx.isValid() ? lineEx : line);

            // Only the line stored under the upper key gets the description text.
            if (entry.getKey().doubleValue() == delegate.getUpperLineKey()) {
                g.setColor(activeColor);
                String dateTimePattern =
                    HostSpecificationReference.getDateTimePattern();
                CommonPainterUtils.paintText(
                    g,
                    line,
                    getDescription(true, drawingInfo.getPriceFormatter(), dateTimePattern),
                    lineWidth
                );
            }
        }
        // Handle size grows with the stroke; a width of 2 gives 4 + 4 = 8 px.
        int size = 4 + (lineWidth * 2);
        g.setColor(activeColor);
        ChartPoint[] activePoints =
            getActivePoints(model, timeConverter, priceConverter, priceProvider);
        for (ChartPoint point : activePoints) {
            if (point.isValid()) {
                drawActivePoint(g, point.getX(), point.getY(), size);
            }
        }

    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        M model = getModel();
        Map<Double, ChartLine> linesMap = delegate.getLines(
            model,
            timeConverter,
            priceConverter,
            priceProvider
        );
        ChartLine firstLine = linesMap.get(delegate.getLowerLineKey());
        ChartLine secondLine = linesMap.get(delegate.getUpperLineKey());
        // A channel with either boundary line invalid is never hit, even on its other lines.
        if (!firstLine.isValid() || !secondLine.isValid()) {
            return false;
        }
        boolean extendedLeft = model.isExtendedLeft();
        boolean extendedRight = model.isExtendedRight();
        firstLine = firstLine.normalize();
        secondLine = secondLine.normalize();
        // && binds tighter than ||. The channel interior, or the bounding polygons 5 px around its
        // boundary lines, counts only when the background is enabled. Being on any line or its
        // extension counts either way.
        return model.getBackground().isEnabled() &&
            (ChartMath.isPointOverChannel(x, y, firstLine, secondLine, extendedLeft, extendedRight) ||
                DrawingsPointOverUtils.isPointOverPolygons(x, y, createBoundedPolygons(firstLine, secondLine, 5))) ||
            isOverLines(linesMap.values(), x, y, extendedLeft, extendedRight);
    }

    /**
     * Returns true as soon as any line is hit, either on its segment or on the ray past an end
     * that the flags extend.
     */
    private static boolean isOverLines(Collection<ChartLine> lines, int x, int y,
        boolean extendedLeft, boolean extendedRight) {
        for (ChartLine line: lines) {
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line) ||
                DrawingsPointOverUtils.isPointOverRay(line, x, y, extendedLeft, extendedRight)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dragByMouse(
        Point startPoint,
        Point endPoint,
        Point snapPoint,
        M initialModel,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider
    ) {
        // Handles come from the model as it was when the drag began, so the grabbed handle is
        // matched against its original position. The shared helper then decides between moving one
        // point and shifting the whole channel.
        ChartPoint[] points = getActivePoints(initialModel, timeConverter, priceConverter, priceProvider);
        SwingCommonPainterUtils.dragByMouse(
            delegate,
            startPoint,
            endPoint,
            snapPoint,
            points,
            timeConverter,
            priceConverter,
            priceProvider
        );
    }

    @Override
    public double getTopBorder(
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider
    ) {
        // Begins from the base class result and lowers it to the smallest y of any valid line.
        // Invalid lines are skipped so they cannot pull the value.
        Map<Double, ChartLine> lines = delegate.getLines(getModel(), timeConverter, priceConverter, priceProvider);
        double result = super.getTopBorder(timeConverter, priceConverter, priceProvider);
        for (ChartLine line: lines.values()) {
            if (line.isValid()) {
                result = Math.min(result, Math.min(line.getY1(), line.getY2()));
            }
        }
        return result;
    }

    @Override
    public double getBottomBorder(
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider
    ) {
        Map<Double, ChartLine> lines = delegate.getLines(getModel(), timeConverter, priceConverter, priceProvider);
        // Mirror of getTopBorder: raises the result to the largest y of any valid line.
        double result = super.getBottomBorder(timeConverter, priceConverter, priceProvider);
        for (ChartLine line: lines.values()) {
            if (line.isValid()) {
                result = Math.max(result, Math.max(line.getY1(), line.getY2()));
            }
        }
        return result;
    }

    /**
     * Returns handles in a fixed order: first point, second point, height handle. The height
     * handle uses the second point's time and its price plus the model height. For example, a
     * second point at price 100 with height 5 puts the third handle at 105.
     */
    protected ChartPoint[] getActivePoints(
        M model,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider
    ) {
        return new ChartPoint[]{
            SwingCommonPainterUtils.toChartPoint(model.getFirstPoint(), timeConverter, priceConverter, priceProvider),
            SwingCommonPainterUtils.toChartPoint(model.getSecondPoint(), timeConverter, priceConverter, priceProvider),
            SwingCommonPainterUtils.toChartPoint(
                model.getSecondPoint().getTime(),
                model.getSecondPoint().getPrice() + model.getHeight(),
                timeConverter,
                priceConverter,
                priceProvider
            )
        };
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();
        // Sections are stacked vertically, with 15 px and 17 px struts between them. Horizontal
        // glue in each row keeps its panel pressed to the left.
        Container stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);

        stylePanel.add(Box.createVerticalStrut(15));

        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView());

        stylePanel.add(Box.createVerticalStrut(17));

        Box pointsBox = Box.createHorizontalBox();
        pointsBox.add(settingsFactory.createDrawingPointSettingsPanel(
            model.getFirstPoint(),
            model.getSecondPoint(),
            hasMarkerStyleSettings(),
            hasPointExtendedSettings()
        ));

        pointsBox.add(Box.createHorizontalGlue());
        stylePanel.add(pointsBox);

        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();
        // The spinner and the model height are bound both ways: spinner edits set the height, and
        // model changes push the height back into the spinner.
        JSpinner heightSpinner = settingsFactory.createPriceSpinner(model.getHeight());
        SpinnerNumberModel spinnerModel = (SpinnerNumberModel) heightSpinner.getModel();
        heightSpinner.addChangeListener(e -> model.setHeight(spinnerModel.getNumber().doubleValue()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> heightSpinner.setValue(model.getHeight())));
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .custom(settingsFactory.createCustomSetting(heightSpinner), L10N.getMessage(DrawingMessageBundle.AREA_HEIGHT))
            .view();
    }

    /**
     * Fixed value passed to the point settings panel: marker style controls are not offered.
     */
    protected static boolean hasMarkerStyleSettings() {
        return false;
    }

    /**
     * Fixed value passed to the point settings panel: the extension controls are offered.
     */
    protected static boolean hasPointExtendedSettings() {
        return true;
    }

    /**
     * Builds padded polygons around the two boundary lines for hit testing. If the segments do not
     * cross, one quadrilateral covers the band between them. If they cross, the band is split at
     * the crossing into two pieces, one for the first endpoints and one for the second.
     */
    private static Polygon[] createBoundedPolygons(ChartLine firstLine, ChartLine secondLine, int offset) {
        if (!DrawingsPointOverUtils.isLineSegmentsIntersects(firstLine, secondLine)) {
            return createNoIntersectionBoundPolygons(firstLine, secondLine, offset);
        }
        double fx1 = firstLine.getX1();
        double fy1 = firstLine.getY1();
        double fx2 = firstLine.getX2();
        double fy2 = firstLine.getY2();

        double sx1 = secondLine.getX1();
        double sy1 = secondLine.getY1();
        double sx2 = secondLine.getX2();
        double sy2 = secondLine.getY2();

        // This is the determinant of the two direction vectors. Zero means the lines are parallel,
        // with no single crossing point, so the single-polygon path is used.
        double d = (fx1 - fx2) * (sy1 - sy2) - (fy1 - fy2) * (sx1 - sx2);
        if (Double.compare(0, d) == 0) {
            return createNoIntersectionBoundPolygons(firstLine, secondLine, offset);
        }
        // intersection point of the two lines
        double xi = ((sx1 - sx2) * (fx1 * fy2 - fy1 * fx2) - (fx1 - fx2) * (sx1 * sy2 - sy1 * sx2)) / d;
        // Example: first (0,0)-(10,10) and second (0,10)-(10,0) give d = -200. xi = (0 - 1000) /
        // -200 = 5 and yi = (0 - 1000) / -200 = 5, so they cross at (5,5).
        double yi = ((sy1 - sy2) * (fx1 * fy2 - fy1 * fx2) - (fy1 - fy2) * (sx1 * sy2 - sy1 * sx2)) / d;
        ChartLine line1 = new ChartLine(fx1, fy1, xi, yi);
        ChartLine line2 = new ChartLine(fx2, fy2, xi, yi);
        ChartLine line3 = new ChartLine(sx1, sy1, xi, yi);
        ChartLine line4 = new ChartLine(sx2, sy2, xi, yi);
        // Each pair runs from matching endpoints to the shared crossing point, so each polygon
        // closes off one side of the cross. Only the single polygon from each call is needed.
        Polygon polygon1 = createNoIntersectionBoundPolygons(line1, line3, offset)[0];
        Polygon polygon2 = createNoIntersectionBoundPolygons(line2, line4, offset)[0];
        return new Polygon[] {polygon1, polygon2};
    }

    private static Polygon[] createNoIntersectionBoundPolygons(ChartLine firstLine, ChartLine secondLine, int offset) {
        double fx1 = firstLine.getX1();
        double fy1 = firstLine.getY1();
        double fx2 = firstLine.getX2();
        double fy2 = firstLine.getY2();

        double sx1 = secondLine.getX1();
        double sy1 = secondLine.getY1();
        double sx2 = secondLine.getX2();
        double sy2 = secondLine.getY2();

        // The padding direction comes from Double.compare on the endpoint order. The x padding
        // follows each segment's own direction; the y padding follows whether the first segment's
        // start lies above or below the second's.
        double fx = offset * Double.compare(fx1, fx2);
        double sx = offset * Double.compare(sx1, sx2);
        double fy = offset * Double.compare(fy1, sy1);
        Polygon polygon = new Polygon();
        // Vertices go start-end of the first segment, then end-start of the second, so the outline
        // does not cross itself. Example, with offset 5: first (0,0)-(10,0), second
        // (0,20)-(10,20), and Double.compare giving -1 for each pair. That gives fx, sx and fy of
        // -5, and vertices (-5,-5), (15,-5), (15,25), (-5,25), which is the band grown 5 px on
        // every side.
        polygon.addPoint(ChartMath.roundToInt(fx1 + fx), ChartMath.roundToInt(fy1 + fy));
        polygon.addPoint(ChartMath.roundToInt(fx2 - fx), ChartMath.roundToInt(fy2 + fy));
        polygon.addPoint(ChartMath.roundToInt(sx2 - sx), ChartMath.roundToInt(sy2 - fy));
        polygon.addPoint(ChartMath.roundToInt(sx1 + sx), ChartMath.roundToInt(sy1 - fy));
        return new Polygon[] {polygon};
    }
}
