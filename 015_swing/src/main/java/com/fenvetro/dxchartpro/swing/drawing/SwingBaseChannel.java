/*
 * Paints, hit-tests, drags and configures a channel drawing made of two screen lines. Each
 * geometric method asks the delegate painter for both lines afresh, using the axis converters it
 * is given, so no pixel geometry is kept between calls. The model's first and second points define
 * the first line. A third handle sits at the second point's time, at that point's price plus the
 * model's height, and dragging it changes only the height. When the highlight is enabled, the area
 * between the two lines also counts as part of the drawing for mouse hits.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseChannelModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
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
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Subclasses can override hasMarkerStyleSettings and hasPointExtendedSettings to change which
 * options the point settings panel shows.
 */
public abstract class SwingBaseChannel<M extends BaseChannelModel, P extends BaseChannelPainter<M, P>> extends SwingTunableDrawing<M, P> implements InternalActivatableDrawing<M> {

    /**
     * Set once in the constructor and returned unchanged by getIcon.
     */
    private final Icon icon;

    protected SwingBaseChannel(P delegate, Icon icon) {
        super(delegate);
        this.icon = icon;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void paintActive(ChartCanvas canvas, ChartData<?> priceData, DrawingInfo drawingInfo) {
        PriceAxisConverter priceAxis = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxis = drawingInfo.getTimeAxisConverter();
        M model = getModel();

        //Painting highlight if it's enabled
        if (model.getHighlight().isEnabled()) {
            delegate.paintHighlight(canvas, model, timeAxis, priceAxis, drawingInfo.getReferencePriceProvider());
        }

        //Painting first line
        ChartLine firstLine = delegate.getFirstLine(model, timeAxis, priceAxis, drawingInfo.getReferencePriceProvider());
        // An invalid first line stops all painting after the highlight, so no handles, description
        // or second line are drawn.
        if (!firstLine.isValid()) {
            return;
        }
        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();
        ChartColor activeDrawingColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        canvas.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        // While the settings dialog is open, the line shows the model's own color; otherwise it
        // uses the theme's active-drawing color.
        canvas.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeDrawingColor);
        // The extended version is given the canvas size so it can stretch across the canvas; if it
        // is invalid, the plain segment is drawn instead.
        ChartLine extendedLine = BaseExtendedLinePainter.getExtendedLine(firstLine, model.getFirstPoint(), model.getSecondPoint(), canvas.getWidth(), canvas.getHeight());
        CommonPainterUtils.drawLine(canvas, extendedLine.isValid() ? extendedLine : firstLine);

        // Draw points
        int rectSize = 4 + (int) (2 * lineWidth);
        canvas.setColor(activeDrawingColor);
        int delta = -rectSize / 2;
        canvas.fillRect((int) firstLine.getX1() + delta, (int) firstLine.getY1() + delta, rectSize, rectSize);
        canvas.fillRect((int) firstLine.getX2() + delta, (int) firstLine.getY2() + delta, rectSize, rectSize);

        //Painting description
        String dateTimePattern = HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern();
        // The description text is laid out along the first line, with the host's date-time pattern
        // and the drawing's price formatter.
        CommonPainterUtils.paintText(canvas, firstLine, getDescription(true, drawingInfo.getPriceFormatter(), dateTimePattern), lineWidth);

        //Painting second line
        ChartLine secondLine = delegate.getSecondLine(model, timeAxis, priceAxis, drawingInfo.getReferencePriceProvider());
        // If only the second line is invalid, the first line, its handles and the description stay
        // painted.
        if (!secondLine.isValid()) {
            return;
        }
        canvas.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeDrawingColor);
        ChartLine secondExtendedLine = BaseExtendedLinePainter.getExtendedLine(secondLine, model.getFirstPoint(), model.getSecondPoint(), canvas.getWidth(), canvas.getHeight());
        CommonPainterUtils.drawLine(canvas, secondExtendedLine.isValid() ? secondExtendedLine : secondLine);

        //Painting second point
        canvas.setColor(activeDrawingColor);
        // Only the second line's end point gets a handle, which gives three handles in total.
        canvas.fillRect((int) secondLine.getX2() + delta, (int) secondLine.getY2() + delta, rectSize, rectSize);
    }

    @Override
    public boolean isPointOver(int convertedX, int convertedY, TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        // Either line being invalid means no hit, whatever the highlight setting.
        M model = getModel();

        ChartLine firstLine = delegate.getFirstLine(model, timeAxis, priceAxis, referencePriceProvider);
        if (!firstLine.isValid()) {
            return false;
        }
        ChartLine secondLine = delegate.getSecondLine(model, timeAxis, priceAxis, referencePriceProvider);
        if (!secondLine.isValid()) {
            return false;
        }

        boolean extendedLeft = model.isExtendedLeft();
        boolean extendedRight = model.isExtendedRight();

        // The return expression depends on operator precedence, because && binds tighter than ||,
        // so the highlight flag gates only the first group. With the highlight on, a point inside
        // the channel or inside the 5 px bounding polygons counts as a hit. With or without the
        // highlight, a point on either segment counts, as does a point on the first line's ray
        // when extended left or on the second line's ray when extended right.
        firstLine = firstLine.normalize();
        secondLine = secondLine.normalize();

        // check over lines and central part
        return model.getHighlight().isEnabled() && (
                ChartMath.isPointOverChannel(convertedX, convertedY, firstLine, secondLine, extendedLeft, extendedRight) ||
                        DrawingsPointOverUtils.isPointOverPolygons(convertedX, convertedY, createBoundedPolygons(firstLine, secondLine, 5))
        ) ||
                (extendedLeft && DrawingsPointOverUtils.isPointOverRay(firstLine, convertedX, convertedY)) ||
                        DrawingsPointOverUtils.isPointOverLine(convertedX, convertedY, firstLine) ||
                (extendedRight && DrawingsPointOverUtils.isPointOverRay(secondLine, convertedX, convertedY)) ||
                        DrawingsPointOverUtils.isPointOverLine(convertedX, convertedY, secondLine);
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point downPoint, M initialModelState, TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        // This is the pixel position under the cursor, converted to time and price; it becomes the
        // new position of whichever handle is grabbed.
        long time = ChartConverter.convertPixelsToTime(downPoint.x, timeAxis);
        double price = ChartConverter.convertPixelsToPrice(downPoint.y, priceAxis, referencePriceProvider);

        M model = getModel();
        DrawingPoint secondDrawingPoint = model.getSecondPoint();
        DrawingPoint firstDrawingPoint = model.getFirstPoint();

        // Handle positions come from initialModelState rather than the live model, so the grab
        // test against startPoint keeps using where the handles were when the drag began, even
        // after the model has moved.
        Point2D initialDpFirstPoint = SwingCommonPainterUtils.toPoint(initialModelState.getFirstPoint(), timeAxis, priceAxis, referencePriceProvider);
        Point2D initialDpSecondPoint = SwingCommonPainterUtils.toPoint(initialModelState.getSecondPoint(), timeAxis, priceAxis, referencePriceProvider);
        // The third handle is at the second point's time, at its price plus the initial height.
        Point2D initialDpThirdPoint = SwingCommonPainterUtils.toPoint(initialModelState.getSecondPoint().getTime(), initialModelState.getSecondPoint().getPrice() + initialModelState.getHeight(), timeAxis, priceAxis, referencePriceProvider);

        // The first handle takes priority: within 5 px of it, only the first point moves.
        if (startPoint.distance(initialDpFirstPoint) < 5) {
            firstDrawingPoint.setPrice(price);
            firstDrawingPoint.setTime(time);
            return;
        }

        double dstToDp2 = startPoint.distance(initialDpSecondPoint);
        double dstToDp3 = startPoint.distance(initialDpThirdPoint);

        // When both remaining handles are within 5 px, the farther one is set to exactly 5 so it
        // fails the < 5 test. For example, dstToDp2 = 2 and dstToDp3 = 3 gives dstToDp3 = 5, and
        // the second point moves. On a tie, dstToDp2 is the one set to 5, so the height handle
        // wins.
        if (dstToDp2 < 5 && dstToDp3 < 5) {
            if (Double.compare(dstToDp2, dstToDp3) < 0) dstToDp3 = 5;
            else dstToDp2 = 5;
        }

        if (dstToDp2 < 5) {
            secondDrawingPoint.setTime(time);
            secondDrawingPoint.setPrice(price);
            return;
        }
        if (dstToDp3 < 5) {
            // Height is the price under the cursor minus the initial second point's price; for
            // example, cursor at 105 and point at 100 gives a height of 5.
            model.setHeight(price - initialModelState.getSecondPoint().getPrice());
            return;
        }

        // Not near any handle, so the whole drawing is translated. The line comes from the initial
        // state so the offset from startPoint to endPoint is applied to the positions at drag
        // start.
        ChartLine firstLine = delegate.getFirstLine(initialModelState, timeAxis, priceAxis, referencePriceProvider);
        SwingCommonPainterUtils.dragByMouse(startPoint, endPoint, firstLine, firstDrawingPoint, secondDrawingPoint, timeAxis, priceAxis, referencePriceProvider);
    }

    /**
     * Returns the top border (Y top coordinate) of this drawing in pixels.
     */
    @Override
    public double getTopBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        // Returns the smallest Y among the four line endpoints.
        ChartLine firstLine = delegate.getFirstLine(getModel(), timeAxis, priceAxis, referencePriceProvider);
        ChartLine secondLine =  delegate.getSecondLine(getModel(), timeAxis, priceAxis, referencePriceProvider);

        // Without a valid second line, the result from the superclass is used.
        if (!secondLine.isValid()) return super.getTopBorder(timeAxis, priceAxis, referencePriceProvider);

        return Math.min(
                Math.min(firstLine.getY1(), firstLine.getY2()),
                Math.min(secondLine.getY1(), secondLine.getY2())
        );
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
        ChartLine secondLine = delegate.getSecondLine(getModel(), timeAxis, priceAxis, referencePriceProvider);
        // The second line's validity is checked before the first line is computed; otherwise this
        // mirrors getTopBorder and returns the largest Y of the four endpoints.
        if (!secondLine.isValid()) return super.getBottomBorder(timeAxis, priceAxis, referencePriceProvider);

        ChartLine firstLine = delegate.getFirstLine(getModel(), timeAxis, priceAxis, referencePriceProvider);

        return Math.max(
                Math.max(firstLine.getY1(), firstLine.getY2()),
                Math.max(secondLine.getY1(), secondLine.getY2())
        );
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
        M model = getModel();

        // The panel stacks, from top to bottom, the line style row, a 15 px gap, the highlight
        // background setting, a 17 px gap and the point settings row. Horizontal glue keeps each
        // row pushed to the left.
        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));

        Box box = Box.createHorizontalBox();
        box.add(factory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        box.add(Box.createHorizontalGlue());
        settingsPanel.add(box);

        settingsPanel.add(Box.createVerticalStrut(15));

        SettingComponent<JComponent> highlightSetting = factory.createBackgroundSetting(model.getHighlight());
        settingsPanel.add(highlightSetting.getView());
        settingsPanel.add(Box.createVerticalStrut(17));

        box = Box.createHorizontalBox();
        // The two hook methods decide whether marker style and extension options appear for the
        // points.
        box.add(factory.createDrawingPointSettingsPanel(
                model.getFirstPoint(),
                model.getSecondPoint(),
                hasMarkerStyleSettings(),
                hasPointExtendedSettings()
        ));
        box.add(Box.createHorizontalGlue());
        settingsPanel.add(box);

        return settingsPanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
        M model = getModel();

        // The height spinner is bound both ways: its changes write the model's height, and model
        // changes write the height back into the spinner.
        JSpinner heightSpinner = factory.createPriceSpinner(model.getHeight());
        // This cast requires the factory's price spinner to use a SpinnerNumberModel.
        SpinnerNumberModel customModel = (SpinnerNumberModel) heightSpinner.getModel();
        heightSpinner.addChangeListener(event -> model.setHeight(customModel.getNumber().doubleValue()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
                () -> heightSpinner.setValue(model.getHeight())
        ));

        // Rows appear as point 1, point 2, then the height spinner under the localized area-height
        // label.
        return factory.createDrawingCoordinatesPanel()
                .point(model.getFirstPoint(), 1)
                .point(model.getSecondPoint(), 2)
                .custom(factory.createCustomSetting(heightSpinner), L10N.getMessage(DrawingMessageBundle.AREA_HEIGHT))
                .view();
    }

    /**
     * By default channels offer no marker style options.
     */
    protected boolean hasMarkerStyleSettings() {
        return false;
    }

    /**
     * By default the point panel includes the extension options.
     */
    protected boolean hasPointExtendedSettings() {
        return true;
    }

    /**
     * Builds the 5 px-margin hit polygons for the area between the lines. Non-crossing segments
     * give one quadrilateral. Crossing segments are split at their crossing point into two pieces,
     * one on each side of it.
     */
    private static Polygon[] createBoundedPolygons(ChartLine firstLine, ChartLine secondLine, int boundedWidth) {
        if (!DrawingsPointOverUtils.isLineSegmentsIntersects(firstLine, secondLine)) {
            return createNoIntersectionBoundPolygons(firstLine, secondLine, boundedWidth);
        }
        double f1x = firstLine.getX1();
        double f1y = firstLine.getY1();
        double f2x = firstLine.getX2();
        double f2y = firstLine.getY2();
        double s1x = secondLine.getX1();
        double s1y = secondLine.getY1();
        double s2x = secondLine.getX2();
        double s2y = secondLine.getY2();

        // A zero denominator means the lines are parallel, so no single crossing point exists and
        // the single-polygon path is used.
        double denominator = (f1x - f2x) * (s1y - s2y) - (f1y - f2y) * (s1x - s2x);
        if (Double.compare(0D, denominator) == 0) {
            return createNoIntersectionBoundPolygons(firstLine, secondLine, boundedWidth);
        }
        // This is the determinant formula for the crossing of the two infinite lines. For first
        // (0,0)-(10,10) and second (0,10)-(10,0), the denominator is -200 and both numerators are
        // -1000, giving (5,5).
        double resultX = ((s1x - s2x) * (f1x * f2y - f1y * f2x) - (f1x - f2x) * (s1x * s2y - s1y * s2x)) / denominator;
        double resultY = ((s1y - s2y) * (f1x * f2y - f1y * f2x) - (f1y - f2y) * (s1x * s2y - s1y * s2x)) / denominator;

        // The f1/s1 pieces run from each line's first end to the crossing and the f2/s2 pieces
        // from the second ends. Each pair is turned into one polygon, and only element 0 is kept.
        ChartLine f1 = new ChartLine(f1x, f1y, resultX, resultY);
        ChartLine f2 = new ChartLine(f2x, f2y, resultX, resultY);
        ChartLine s1 = new ChartLine(s1x, s1y, resultX, resultY);
        ChartLine s2 = new ChartLine(s2x, s2y, resultX, resultY);
        return new Polygon[]{
                createNoIntersectionBoundPolygons(f1, s1, boundedWidth)[0],
                createNoIntersectionBoundPolygons(f2, s2, boundedWidth)[0]
        };
    }

    private static Polygon[] createNoIntersectionBoundPolygons(ChartLine firstLine, ChartLine secondLine, int boundedWidth) {
        double f1x = firstLine.getX1();
        double f1y = firstLine.getY1();
        double f2x = firstLine.getX2();
        double f2y = firstLine.getY2();
        double s1x = secondLine.getX1();
        double s1y = secondLine.getY1();
        double s2x = secondLine.getX2();
        double s2y = secondLine.getY2();
        // Each offset is boundedWidth times a comparison result, which pushes the ends apart along
        // X and the two lines apart along Y. For example, if f1x < f2x and the comparison yields
        // -1, width 5 gives dx1 = -5, moving f1 left and f2 right.
        double dx1 = boundedWidth * Double.compare(f1x, f2x);
        double dx2 = boundedWidth * Double.compare(s1x, s2x);
        double dy = boundedWidth * Double.compare(f1y, s1y);

        // Adding the corners in the order f1, f2, s2, s1 walks around the quadrilateral instead of
        // zig-zagging across it.
        Polygon polygon = new Polygon();
        polygon.addPoint(ChartMath.roundToInt(f1x + dx1), ChartMath.roundToInt(f1y + dy));
        polygon.addPoint(ChartMath.roundToInt(f2x - dx1), ChartMath.roundToInt(f2y + dy));
        polygon.addPoint(ChartMath.roundToInt(s2x - dx2), ChartMath.roundToInt(s2y - dy));
        polygon.addPoint(ChartMath.roundToInt(s1x + dx2), ChartMath.roundToInt(s1y - dy));
        return new Polygon[]{polygon};
    }
}
