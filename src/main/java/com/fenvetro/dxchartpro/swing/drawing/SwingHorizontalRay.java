/*
 * Draws and edits a horizontal ray on the Swing chart. Painting and hit testing both get the ray's
 * screen line from HorizontalRayPainter.getLine, using the current time and price converters.
 * Dragging turns the single point of the initial model into a ChartPoint and passes it to
 * SwingCommonPainterUtils. The settings dialog has a vertical style panel and a coordinates panel,
 * and both edit the same model point. The painter built in the constructor is the delegate that
 * supplies the label text.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.HorizontalRayPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingHorizontalRay extends SwingTunableDrawing<HorizontalRayModel, HorizontalRayPainter>
    implements InternalActivatableDrawing<HorizontalRayModel> {

    /**
     * Static fields, so every instance shares them; the theme is read once when the class loads,
     * and the active color always comes from that theme.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();
    private static final Theme CURRENT_THEME = ThemeLoader.getCurrentTheme();

    public SwingHorizontalRay(HorizontalRayModel horizontalRayModel, DrawingMarkerPainter marker) {
        super(new HorizontalRayPainter(horizontalRayModel, marker));
    }

    @Override
    public void paintActive(ChartCanvas canvas, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        HorizontalRayModel model = getModel();
        // The painted ray ends at the visible candle count times the time step, truncated to int;
        // e.g. 50 candles at step 8.0 give 400.
        int endX = (int) (data.getVisibleCandles().getCount() * timeConverter.getStep());
        ChartLine line = HorizontalRayPainter.getLine(model, timeConverter, priceConverter, drawingInfo.getReferencePriceProvider(),
            endX);
        // When the line is not valid, nothing is drawn: no ray, no marker and no label.
        if (!line.isValid()) {
            return;
        }

        LineStyle lineStyle = model.getLineStyle();
        ChartColor activeColor = CURRENT_THEME.getActiveDrawingColor();

        // While settings are open the ray keeps the model's own color; otherwise it uses the
        // theme's active color.
        canvas.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
        canvas.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        CommonPainterUtils.drawLine(canvas, line);

        // The marker grows with the stroke width: width 1 gives 6, and width 3 gives 10.
        int size = 4 + 2 * lineStyle.getWidth();
        canvas.setColor(activeColor);
        // Only the line's start gets a marker, since the model has a single point.
        drawActivePoint(canvas, line.nearX1(), line.nearY1(), size);

        String dateTimePreferencePattern = HostSpecificationReference.getDateTimePattern();

        // The label is the delegate's description, formatted with the host's date-time pattern;
        // the line width is passed along for placement.
        CommonPainterUtils.paintText(canvas, line, delegate.getDescription(true, drawingInfo.getPriceFormatter(), dateTimePreferencePattern),
            lineStyle.getWidth());
    }

    @Override
    public void dragByMouse(Point prev, Point current, Point start, HorizontalRayModel initial,
        TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // The control point comes from the initial model the caller passes in, converted with the
        // same converters the drag uses.
        ChartPoint[] controlPoints = {SwingCommonPainterUtils.toChartPoint(initial.getPoint(), timeConverter, priceConverter, referencePriceProvider)};

        SwingCommonPainterUtils.dragByMouse(delegate, prev, current, start, controlPoints, timeConverter, priceConverter,
            referencePriceProvider);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider refPriceProvider) {
        // Integer.MAX_VALUE as the end lets any x to the right of the anchor count, whereas
        // painting stops at the visible width.
        ChartLine line = HorizontalRayPainter.getLine(getModel(), timeConverter, priceConverter, refPriceProvider,
            Integer.MAX_VALUE);
        // The line's box is widened by 5 px on each side; e.g. with both ends at y=100 and
        // starting at x=20, a point hits when x >= 15 and y is in 95..105.
        return line.isValid() && (x >= line.getX1() - 5.0 && x <= line.getX2() + 5.0 && y >= line.getY1() - 5.0 &&
            y <= line.getY2() + 5.0);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        HorizontalRayModel model = getModel();
        Container stylePanel = new JPanel();

        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        stylePanel.add(buildLineStyleBox(settingsFactory));
        // The gap between the line style row and the point row comes from the shared styles
        // instance.
        stylePanel.add(Box.createVerticalStrut(STYLES.STYLE_PANEL_HORIZONTAL_RAY_VERTICAL_STRUT_HEIGHT));

        Box pointsBox = Box.createHorizontalBox();

        // The second argument is null; whether marker style and extended options appear is decided
        // by the two hooks below.
        pointsBox.add(settingsFactory.createDrawingPointSettingsPanel(model.getPoint(),
            null,
            hasMarkerStyleSettings(),
            hasPointExtendedSettings()));
        // A fixed strut followed by glue keeps the point panel on the left with space after it.
        pointsBox.add(Box.createHorizontalStrut(Size.M.getWidth()));
        pointsBox.add(Box.createHorizontalGlue());

        stylePanel.add(pointsBox);

        return stylePanel;
    }

    /**
     * Subclass hook; returning true shows marker style options in the point panel.
     */
    protected boolean hasMarkerStyleSettings() {
        return true;
    }

    /**
     * Subclass hook; returning false hides the extended point options.
     */
    protected boolean hasPointExtendedSettings() {
        return false;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        // Edits the same single point as the point row in the style panel.
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(getModel().getPoint())
            .view();
    }

    /**
     * Builds a row with the line style editor, which gets both the style and the model, held to
     * the left by trailing glue.
     */
    private Box buildLineStyleBox(DrawingsSettingsFactory<JComponent> settingsFactory) {
        HorizontalRayModel model = getModel();
        Box lineStyleBox = Box.createHorizontalBox();

        lineStyleBox.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        return lineStyleBox;
    }
}
