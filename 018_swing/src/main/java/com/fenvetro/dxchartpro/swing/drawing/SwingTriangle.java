/*
 * Wraps a TrianglePainter so a triangle drawing can be dragged, painted while selected, hit-tested
 * and edited in settings panels. Every method gets vertex pixel positions from
 * TrianglePainter.getTrianglePoints, which recomputes them from a model's time/price points
 * through the supplied converters. Dragging reads those positions from the initial model snapshot,
 * not the live model. Either one vertex follows the pointer or all three are moved by the same
 * pixel offset, and the result is written back into the live model as time and price.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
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

public class SwingTriangle extends SwingTunableDrawing<TriangleModel, TrianglePainter> implements InternalActivatableDrawing<TriangleModel> {

    public SwingTriangle(TriangleModel model, DrawingMarkerPainter markerPainter) {
        super(new TrianglePainter(model, markerPainter));
    }

    /**
     * Converts the drag point to a time and price first. It then checks whether the drag began
     * over one of the initial vertices, in index order, so the first vertex whose marker contains
     * the start point wins. Only that vertex is moved, to the drag point. If no vertex matches,
     * the whole shape is shifted by the offset between the start point and dragPointMouse.
     */
    @Override
    public void dragByMouse(Point startDragPoint,
                            Point dragPointMouse,
                            Point dragPoint,
                            TriangleModel initialModel,
                            TimeAxisConverter timeConverter,
                            PriceAxisConverter priceConverter,
                            ReferencePriceProvider referencePriceProvider) {
        long dragEndTime = timeConverter.convertPixelsToTime(dragPoint.x);
        double dragEndPrice = ChartConverter.convertPixelsToPrice(dragPoint.y, priceConverter, referencePriceProvider);
        // Vertices come from initialModel, so the hit test compares against where they were when
        // the drag started, not where earlier drag steps left them.
        ChartPolygon points = TrianglePainter.getTrianglePoints(initialModel, timeConverter, priceConverter, referencePriceProvider);
        int[] xPoints = points.getXpoints();
        int[] yPoints = points.getYpoints();
        for (int i = 0; i < delegate.getVertexCount(); i++) {
            if (isOverActivePoint(xPoints[i], yPoints[i], startDragPoint)) {
                setPoint(i, dragEndTime, dragEndPrice);
                return;
            }
        }
        shiftPoints(getModel(), initialModel, startDragPoint, dragPointMouse, timeConverter, priceConverter, referencePriceProvider);
    }

    /**
     * Paint order is highlight fill, then vertex markers, then outline, so the markers and outline
     * sit on top of the fill.
     */
    @Override
    public void paintActive(ChartCanvas g,
                            ChartData<?> model,
                            DrawingInfo info) {
        PriceAxisConverter priceConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        ReferencePriceProvider referencePriceProvider = info.getReferencePriceProvider();
        TriangleModel drawingModel = getModel();
        delegate.paintHighlight(g, model, info);
        ChartPolygon points = TrianglePainter.getTrianglePoints(drawingModel, timeConverter, priceConverter, referencePriceProvider);
        LineStyle lineStyle = drawingModel.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        // The theme's active color is used for the markers and also for the outline unless the
        // settings dialog is open.
        ChartColor drawingColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(drawingColor);
        int[] xPoints = points.getXpoints();
        int[] yPoints = points.getYpoints();
        for (int i = 0; i < delegate.getVertexCount(); i++) {
            // Stops at the first vertex whose coordinates fail isValidIntegers, and in that case
            // the outline is never drawn. If the failing vertex is the third, only the edge
            // between the first two is drawn. If it is the first or second, nothing beyond earlier
            // markers is drawn.
            if (!ChartConverter.isValidIntegers(new int[] {xPoints[i], yPoints[i]})) {
                if (i == 2) {
                    g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
                }
                return;
            }
            drawActivePoint(g, xPoints[i], yPoints[i], 8);
        }
        // While settings are open, the outline shows the model's own color so edits to it are
        // visible.
        g.setColor(info.isSettingsOpened() ? drawingModel.getColor() : drawingColor);
        g.draw(points);
    }

    /**
     * Returns true either when the point is over a vertex marker, using the same size 8 as
     * paintActive, or when it lies inside the closed triangle. A click anywhere in the interior
     * therefore selects the drawing, not just on an edge.
     */
    @Override
    public boolean isPointOver(int x,
                               int y,
                               TimeAxisConverter timeConverter,
                               PriceAxisConverter priceConverter,
                               ReferencePriceProvider referencePriceProvider) {
        ChartPolygon points = TrianglePainter.getTrianglePoints(getModel(), timeConverter, priceConverter, referencePriceProvider);
        int[] xPoints = points.getXpoints();
        int[] yPoints = points.getYpoints();
        for (int i = 0; i < delegate.getVertexCount(); i++) {
            if (isOverActivePoint(xPoints[i], yPoints[i], 8, x, y)) {
                return true;
            }
        }
        Path2D triangle = new Path2D.Double();
        triangle.moveTo(xPoints[0], yPoints[0]);
        triangle.lineTo(xPoints[1], yPoints[1]);
        triangle.lineTo(xPoints[2], yPoints[2]);
        triangle.closePath();
        return triangle.contains(x, y);
    }

    /**
     * Builds a single column: the line style panel, then the background setting of the highlighter
     * with a 20-pixel top gap. The gap is set after the first add, so only the second row gets it.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> drawingsSettingsFactory) {
        TriangleModel drawingModel = getModel();
        Container elementPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.gridx = 0;
        elementPanel.add(drawingsSettingsFactory.createLineStyleSettingsPanel(drawingModel.getLineStyle(), drawingModel), c);
        c.insets.top = 20;
        SettingComponent<JComponent> highlighter = drawingsSettingsFactory.createBackgroundSetting(drawingModel.getHighlighter());
        elementPanel.add(highlighter.getView(), c);
        Container settingsPanel = new JPanel(new GridLayout());
        settingsPanel.add(elementPanel);
        return elementPanel;
    }

    /**
     * Lists the three vertices in model order, numbered 1 to 3.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> drawingsSettingsFactory) {
        TriangleModel drawingModel = getModel();
        return drawingsSettingsFactory.createDrawingCoordinatesPanel()
                .point(drawingModel.getFirstPoint(), 1)
                .point(drawingModel.getSecondPoint(), 2)
                .point(drawingModel.getThirdPoint(), 3)
                .view();
    }

    /**
     * Shifts all three vertices in pixel space and converts them back. Each vertex of initialModel
     * is moved by the pointer delta and then stored in model as a time and price. For example, a
     * vertex initially at x=100 with a drag from x=50 to x=70 gets deltaX=20, and the time at
     * x=120 is stored. Adding a fixed pixel offset to each vertex keeps the on-screen shape
     * unchanged.
     */
    private static void shiftPoints(TriangleModel model,
                                    TriangleModel initialModel,
                                    Point dragStart,
                                    Point dragEnd,
                                    TimeAxisConverter timeConverter,
                                    PriceAxisConverter priceConverter,
                                    ReferencePriceProvider referencePriceProvider) {
        ChartPolygon points = TrianglePainter.getTrianglePoints(initialModel, timeConverter, priceConverter, referencePriceProvider);
        int deltaX = (int) (dragEnd.x - dragStart.x);
        int deltaY = (int) (dragEnd.y - dragStart.y);
        int[] xPoints = points.getXpoints();
        int[] yPoints = points.getYpoints();
        model.getFirstPoint().setTime(timeConverter.convertPixelsToTime(deltaX + xPoints[0]));
        model.getSecondPoint().setTime(timeConverter.convertPixelsToTime(deltaX + xPoints[1]));
        model.getThirdPoint().setTime(timeConverter.convertPixelsToTime(deltaX + xPoints[2]));
        model.getFirstPoint().setPrice(ChartConverter.convertPixelsToPrice(deltaY + yPoints[0], priceConverter, referencePriceProvider));
        model.getSecondPoint().setPrice(ChartConverter.convertPixelsToPrice(deltaY + yPoints[1], priceConverter, referencePriceProvider));
        model.getThirdPoint().setPrice(ChartConverter.convertPixelsToPrice(deltaY + yPoints[2], priceConverter, referencePriceProvider));
    }
}
