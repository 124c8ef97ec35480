/*
 * Swing drawing of a three-point triangle that handles hit-testing, mouse dragging, active-state
 * painting and its settings panels. Each operation first turns the model's time/price points into
 * a pixel polygon with TrianglePainter.getTrianglePoints. Dragging works from the pre-drag model's
 * pixel positions and writes the new time and price values into the current model from getModel().
 * Painting and hit-testing use the delegate's vertex count and the same 8-pixel marker size.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonDrawingPainter;
import com.fenvetro.dxchartpro.drawing.impl.TrianglePainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.geom.Path2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Graphical component for drawing triangles.
 */
public class SwingTriangle extends SwingTunableDrawing<TriangleModel, TrianglePainter>
    implements InternalActivatableDrawing<TriangleModel> {

    public SwingTriangle(TriangleModel triangle, DrawingMarkerPainter markerPainter) {
        super((CommonDrawingPainter) new TrianglePainter(triangle, markerPainter));
    }

    /**
     * Works in one of two modes. If startPoint lies on a vertex marker of the pre-drag triangle,
     * only that vertex moves to the snapped position. Otherwise all three vertices shift by the
     * raw mouse offset. The first matching vertex in index order wins.
     */
    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, TriangleModel beforeChangeModel,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider) {

        // The snapped point is used only for a single-vertex move; a whole-triangle shift ignores
        // it and uses endPoint instead.
        long time = timeAxisConverter.convertPixelsToTime(snapPoint.x);
        double price = ChartConverter.convertPixelsToPrice(snapPoint.y, priceAxisConverter, referencePriceProvider);

        // Vertices are found in the pre-drag model so the grabbed vertex still matches startPoint
        // after earlier drag events have already moved it in the current model.
        ChartPolygon triangle =
            TrianglePainter.getTrianglePoints(beforeChangeModel, timeAxisConverter, priceAxisConverter,
                referencePriceProvider);

        int[] xPoints = triangle.getXpoints();
        int[] yPoints = triangle.getYpoints();

        for (int i = 0; i < delegate.getVertexCount(); i++) {
            if (isOverActivePoint(xPoints[i], yPoints[i], startPoint)) {
                setPoint(i, time, price);
                // Returning here keeps a vertex drag from also shifting the whole triangle.
                return;
            }
        }

        shiftPoints(getModel(), beforeChangeModel, startPoint, endPoint, timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

    @Override
    public void paintActive(ChartCanvas g,
        ChartData<?> data,
        DrawingInfo drawingInfo) {

        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();
        TriangleModel triangle = getModel();

        // The highlight is painted first so the markers and outline are drawn on top of it.
        delegate.paintHighlight(g, data, drawingInfo);
        ChartPolygon trianglePoints = TrianglePainter.getTrianglePoints(triangle, timeAxisConverter, priceAxisConverter, referencePriceProvider);

        LineStyle lineStyle = triangle.getLineStyle();

        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        ChartColor color = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(color);
        int[] xPoints = trianglePoints.getXpoints();
        int[] yPoints = trianglePoints.getYpoints();

        // Markers are drawn in vertex order until a vertex has invalid pixel coordinates. If that
        // happens at the third vertex, only the first edge is drawn. An invalid vertex at any
        // index ends painting before the outline is drawn.
        for (int i = 0; i < delegate.getVertexCount(); i++) {
            if (!ChartConverter.isValidIntegers(new int[] {xPoints[i], yPoints[i]})) {
                if (i == 2) {
                    g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
                }
                return;
            }
            // The marker size of 8 matches the hit radius used in isPointOver.
            drawActivePoint(g, xPoints[i], yPoints[i], 8);
        }

        // While settings are open, the outline shows the model's own colour; otherwise it keeps
        // the theme's active colour.
        g.setColor(drawingInfo.isSettingsOpened() ? triangle.getColor() : color);
        g.draw(trianglePoints);
    }

    /**
     * Returns true when the point is on any vertex marker or inside the filled triangle, so clicks
     * in the interior also count as hits.
     */
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider) {

        ChartPolygon trianglePoints = TrianglePainter.getTrianglePoints(getModel(),
            timeAxisConverter, priceAxisConverter, referencePriceProvider);
        int[] xPoints = trianglePoints.getXpoints();
        int[] yPoints = trianglePoints.getYpoints();

        for (int i = 0; i < delegate.getVertexCount(); i++) {
            if (isOverActivePoint(xPoints[i], yPoints[i], 8, x, y)) {
                return true;
            }
        }
        // A closed Path2D is built from the three pixel vertices so that contains can test whether
        // the point lies in the interior.
        Path2D triangle = new Path2D.Double();
        triangle.moveTo(xPoints[0], yPoints[0]);
        triangle.lineTo(xPoints[1], yPoints[1]);
        triangle.lineTo(xPoints[2], yPoints[2]);
        triangle.closePath();
        return triangle.contains(x, y);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        TriangleModel model = getModel();

        // Create content panel
        Container stylePanel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every add. Because GridBagLayout copies it on each
        // add, later changes such as the top inset do not affect components already added. With
        // gridx fixed at 0, the sections stack in a single column.
        GridBagConstraints c = new GridBagConstraints();
        // Line style section
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.gridx = 0;
        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);
        // Background section
        c.insets.top = 20;
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getHighlighter());
        stylePanel.add(backgroundSettings.getView(), c);
        // Wrap content panel in a container panel
        Container styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);

        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        TriangleModel model = getModel();
        // Lists the three vertices in model order, labelled 1 to 3.
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .point(model.getThirdPoint(), 3)
            .view();
    }

    /**
     * Moves each pre-drag vertex by the mouse delta in pixel space, then converts the result back
     * to time and price. For example, with dx = 10 a vertex at x = 100 gets the time at pixel 110.
     * Because the result is always computed from the pre-drag triangle, it depends only on the
     * total offset since the drag started, so errors do not build up across drag events.
     */
    private static void shiftPoints(TriangleModel changedTriangle, TriangleModel beforeChangeTriangle,
        Point startPoint, Point endPoint, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {

        ChartPolygon oldPoints = TrianglePainter.getTrianglePoints(beforeChangeTriangle,
            timeAxisConverter, priceAxisConverter, referencePriceProvider);

        int dx = endPoint.x - startPoint.x;
        int dy = endPoint.y - startPoint.y;

        int[] xPoints = oldPoints.getXpoints();
        int[] yPoints = oldPoints.getYpoints();

        // Time and price are set separately for each vertex; the time uses only the x shift and
        // the price uses only the y shift.
        changedTriangle.getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + xPoints[0]));
        changedTriangle.getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + xPoints[1]));
        changedTriangle.getThirdPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + xPoints[2]));

        changedTriangle.getFirstPoint().setPrice(ChartConverter.convertPixelsToPrice(
            dy + yPoints[0], priceAxisConverter, referencePriceProvider));
        changedTriangle.getSecondPoint().setPrice(ChartConverter.convertPixelsToPrice(
            dy + yPoints[1], priceAxisConverter, referencePriceProvider));
        changedTriangle.getThirdPoint().setPrice(ChartConverter.convertPixelsToPrice(
            dy + yPoints[2], priceAxisConverter, referencePriceProvider));
    }
}
