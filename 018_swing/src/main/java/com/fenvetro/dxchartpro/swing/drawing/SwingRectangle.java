/*
 * Swing drawing for a two-point rectangle model that paints its active state, decides whether a
 * mouse position hits it, applies mouse drags and builds its settings panels. Each method turns
 * model time/price points into pixel corners through the static RectanglePainter helpers, using
 * the converters it is given. Dragging tests the press position against the corners of the drag's
 * start state: a hit on a corner moves only that corner, and any other press shifts both points by
 * the mouse offset.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.RectanglePainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Swing version of demonstrative rectangle implementation.
 * Just draws two points and rectangle between them.
 */
public class SwingRectangle extends SwingTunableDrawing<RectangleModel, RectanglePainter> implements
        InternalActivatableDrawing<RectangleModel> {

    public SwingRectangle(RectangleModel model, DrawingMarkerPainter markerPainter) {
        // The model and marker painter reach this class only through the RectanglePainter handed
        // to the superclass.
        super(new RectanglePainter(model, markerPainter));
    }

    @Override
    public void dragByMouse(Point startPoint, Point point, Point converted, RectangleModel startState,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider priceProvider) {
        // The converted pixel becomes the new time and price of a grabbed corner; the shift branch
        // ignores these and uses the raw point offset instead.
        long newTime = timeAxisConverter.convertPixelsToTime(converted.x);
        double newPrice = ChartConverter.convertPixelsToPrice(converted.y, priceAxisConverter, priceProvider);
        // Corners come from startState, not the current model, so the corner under the original
        // press stays grabbed however far it has already moved.
        ChartPoint[] rectanglePoints = RectanglePainter.getRectanglePoints(startState, timeAxisConverter,
            priceAxisConverter, priceProvider);
        // Corner 0 is tested first, so when both corners lie under the press (a collapsed
        // rectangle) the first point is the one moved.
        if (isOverActivePoint(ChartMath.roundToInt(rectanglePoints[0].getX()), ChartMath.roundToInt(rectanglePoints[0].getY()), startPoint)) {
            setPoint(0, newTime, newPrice);
        } else if (isOverActivePoint(ChartMath.roundToInt(rectanglePoints[1].getX()), ChartMath.roundToInt(rectanglePoints[1].getY()), startPoint)) {
            setPoint(1, newTime, newPrice);
        } else {
            // shift all parts of rectangle
            shiftPoints(getModel(), startState, startPoint, point, timeAxisConverter, priceAxisConverter, priceProvider);
        }
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();
        RectangleModel model = getModel();
        // The highlight is painted before the outline, so the border lies on top of it.
        delegate.paintHighlight(g, data, drawingInfo);
        ChartPoint[] rectanglePoints = RectanglePainter.getRectanglePoints(model, timeAxisConverter, priceAxisConverter,
            referencePriceProvider);
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        ChartColor activeDrawingColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        ChartRectangle rectangle = RectanglePainter.getRectangle(rectanglePoints);
        // While settings are open the outline shows the model's own color; otherwise it uses the
        // theme's active drawing color.
        g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeDrawingColor);
        g.draw(rectangle);

        // Corner handles always use the active drawing color, whatever color the outline used.
        g.setColor(activeDrawingColor);
        int x = ChartMath.roundToInt(rectanglePoints[0].getX());
        int y = ChartMath.roundToInt(rectanglePoints[0].getY());
        // An invalid first corner returns early, so neither handle is drawn even if the second
        // corner is valid.
        if (!ChartConverter.isValidIntegers(new int[]{x, y})) {
            return;
        }
        // Handle size 8 matches the hit radius used in isPointOver.
        drawActivePoint(g, x, y, 8);

        x = ChartMath.roundToInt(rectanglePoints[1].getX());
        y = ChartMath.roundToInt(rectanglePoints[1].getY());
        if (!ChartConverter.isValidIntegers(new int[]{x, y})) {
            return;
        }
        drawActivePoint(g, x, y, 8);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        final ChartPoint[] rectanglePoints = RectanglePainter.getRectanglePoints(getModel(), timeAxisConverter, priceAxisConverter,
            referencePriceProvider);
        int firstX = ChartMath.roundToInt(rectanglePoints[0].getX());
        int firstY = ChartMath.roundToInt(rectanglePoints[0].getY());
        int secondX = ChartMath.roundToInt(rectanglePoints[1].getX());
        int secondY = ChartMath.roundToInt(rectanglePoints[1].getY());
        // Handles are tested before the box, so a press near a corner counts even when that corner
        // lies just outside the box.
        if (isOverActivePoint(firstX, firstY, 8, x, y)
            || isOverActivePoint(secondX, secondY, 8, x, y)) {
            return true;
        }
        // The box is normalised with min and abs so the corners may be in any order; e.g. corners
        // (100,50) and (40,80) give x=40, y=50, width 60, height 30, and (70,60) is inside.
        Shape standard = new Rectangle2D.Double(Math.min(rectanglePoints[0].getX(), rectanglePoints[1].getX()),
            Math.min(rectanglePoints[0].getY(), rectanglePoints[1].getY()),
            Math.abs(rectanglePoints[1].getX() - rectanglePoints[0].getX()),
            Math.abs(rectanglePoints[1].getY() - rectanglePoints[0].getY()));
        // Rectangle2D.contains excludes the right and bottom edges, and a zero width or height box
        // contains nothing, so a flat rectangle is hit only on its handles.
        return standard.contains(x, y);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RectangleModel model = getModel();
        Container stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.gridx = 0;
        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);
        // GridBagLayout copies constraints on add, so this inset applies only to the background
        // setting added after it.
        c.insets.top = 20;
        SettingComponent<JComponent> backgroundComponent = settingsFactory.createBackgroundSetting(model.getHighlighter());
        stylePanel.add(backgroundComponent.getView(), c);
        Container styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);
        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RectangleModel model = getModel();
        // Both corners are listed with their time and price, numbered 1 and 2.
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .view();
    }

    /**
     * Shifts all rectangle points to mouse offset from start point
     */
    private static void shiftPoints(RectangleModel drawing, RectangleModel startState, Point startPoint, Point point,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider priceProvider) {
        // Offsets are applied to the start state's pixel corners each time, so repeated drag
        // events never accumulate: start corner x=100, press at 200, mouse now at 230 gives dx=30
        // and a corner at pixel 130.
        final ChartPoint[] rectanglePoints = RectanglePainter.getRectanglePoints(startState, timeAxisConverter,
            priceAxisConverter, priceProvider);
        int dx = point.x - startPoint.x;
        int dy = point.y - startPoint.y;
        drawing.getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + rectanglePoints[0].getX()));
        drawing.getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + rectanglePoints[1].getX()));
        // Time and price are set separately on each point, so both axes follow the mouse.
        drawing.getFirstPoint()
            .setPrice(ChartConverter.convertPixelsToPrice(dy + rectanglePoints[0].getY(), priceAxisConverter, priceProvider));
        drawing.getSecondPoint()
            .setPrice(ChartConverter.convertPixelsToPrice(dy + rectanglePoints[1].getY(), priceAxisConverter, priceProvider));
    }
}
