/*
 * Provides the Swing-side behaviour of a three-vertex triangle drawing: dragging, active painting,
 * hit testing, and its style and coordinate panels. Each geometric method gets pixel vertices from
 * TrianglePainter.getTrianglePoints and, except for dragging, works on the integer x and y arrays
 * of the resulting polygon. Dragging uses the initial model's vertices, while painting and hit
 * testing use the current model. Active painting stops at the first vertex without a valid pixel
 * position. Hit testing checks handles, then edges, then the interior, but the interior only when
 * the background is enabled.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartPolygonOfDoubles;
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
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingTriangle extends SwingTunableDrawing<TriangleModel, TrianglePainter> implements InternalActivatableDrawing<TriangleModel> {

    public SwingTriangle(TriangleModel model, DrawingMarkerPainter markerPainter) {
        super(new TrianglePainter(model, markerPainter));
    }

    /**
     * Vertices come from the initial model in double precision; the shared helper applies the
     * mouse offset to the delegate.
     */
    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, TriangleModel initialModel,
                            TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                            ReferencePriceProvider priceProvider) {

        ChartPolygonOfDoubles points = TrianglePainter.getTrianglePoints(initialModel, timeConverter, priceConverter, priceProvider);
        SwingCommonPainterUtils.dragByMouse(delegate, startPoint, endPoint, snapPoint, points, timeConverter, priceConverter, priceProvider);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        TriangleModel model = getModel();

        // The highlight is painted first, so the handles and outline drawn afterwards appear over
        // it.
        delegate.paintHighlight(g, chartData, drawingInfo);

        ChartPolygon triangle = TrianglePainter.getTrianglePoints(model, timeConverter, priceConverter, priceProvider).toChartPolygon();
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(activeColor);

        int[] xPoints = triangle.getXpoints();
        int[] yPoints = triangle.getYpoints();
        // Draws a handle on each vertex in order. A vertex without a valid pixel position ends
        // painting before the outline is drawn. If that vertex is the third, the first two were
        // valid, so the edge between them is still drawn.
        for (int i = 0; i < delegate.getVertexCount(); i ++) {
            if (!ChartConverter.isValidIntegers(xPoints[i], yPoints[i])) {
                if (i == 2) {
                    g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
                }
                return;
            }

            drawActivePoint(g, xPoints[i], yPoints[i], ACTIVE_POINT_SIZE);
        }

        // While the settings are open the outline takes the model's own colour; otherwise it keeps
        // the theme's active colour.
        g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
        g.draw(triangle);

    }

    /**
     * Returns true on the first match, in this order: vertex handles, the three edges, then the
     * filled area. The filled area is checked only when the background is enabled, so without a
     * background a point inside the triangle is not a hit.
     */
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        TriangleModel model = getModel();
        ChartPolygon triangle = TrianglePainter.getTrianglePoints(model, timeConverter, priceConverter, priceProvider).toChartPolygon();
        int[] xPoints = triangle.getXpoints();
        int[] yPoints = triangle.getYpoints();
        for (int i = 0; i < delegate.getVertexCount(); i ++) {
            if (isOverActivePoint(xPoints[i], yPoints[i], ACTIVE_POINT_SIZE, x, y))
                return true;
        }

        List<ChartLine> lines = getLines(xPoints, yPoints);
        for (ChartLine line : lines) {
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line))
                return true;
        }

        if (model.getBackground().isEnabled()) {
            Path2D triangleShape = new Path2D.Double();
            triangleShape.moveTo(xPoints[0], yPoints[0]);
            triangleShape.lineTo(xPoints[1], yPoints[1]);
            triangleShape.lineTo(xPoints[2], yPoints[2]);
            triangleShape.closePath();

            return triangleShape.contains(x, y);
        } else {
            return false;
        }
    }

    /**
     * Stacks the line-style and background settings in one column, anchored top-left with
     * horizontal weight 1. The 20 px top inset is set after the first add and GridBagLayout copies
     * the constraints on each add, so only the background panel is spaced down.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        TriangleModel model = getModel();

        Container stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.gridx = 0;
        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);

        c.insets.top = 20;

        SettingComponent<JComponent> backgroundStyleSettingsPanel = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundStyleSettingsPanel.getView(), c);

        JPanel styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);

        return stylePanel;
    }

    /**
     * Lists the three vertices in the coordinates panel, numbered 1 to 3.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        TriangleModel model = getModel();

        return settingsFactory.createDrawingCoordinatesPanel()
                .point(model.getFirstPoint(), 1)
                .point(model.getSecondPoint(), 2)
                .point(model.getThirdPoint(), 3)
                .view();
    }

    /**
     * Builds the edges in vertex order, with the last one closing back to the first; each array
     * needs at least three entries.
     */
    private static List<ChartLine> getLines(int[] x, int[] y) {
        return List.of(
                new ChartLine(x[0], y[0], x[1], y[1]),
                new ChartLine(x[1], y[1], x[2], y[2]),
                new ChartLine(x[2], y[2], x[0], y[0])
        );
    }
}
