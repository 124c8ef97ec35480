/*
 * Wraps a FibTimeSeriesPainter, built from the model and handed to the superclass as `delegate`,
 * and adds the Swing-side behaviour while the drawing is selected. Dragging and hit-testing turn
 * the model's two anchors into screen points with CommonPainterUtils. Painting and hit-testing
 * both get the series lines from the painter's static getLines. Two settings panels let the user
 * edit the line style and the two anchor coordinates.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.FibTimeSeriesPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Point;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingFibTimeSeries extends SwingTunableDrawing<FibTimeSeriesModel, FibTimeSeriesPainter> implements InternalActivatableDrawing<FibTimeSeriesModel> {


    public SwingFibTimeSeries(FibTimeSeriesModel model) {
        super(new FibTimeSeriesPainter(model));
    }

    @Override
    public void dragByMouse(Point mouseDownLogical,
                            Point mouseAt,
                            Point mouseStart,
                            FibTimeSeriesModel initialModel,
                            TimeAxisConverter timeConverter,
                            PriceAxisConverter priceConverter,
                            ReferencePriceProvider referencePriceProvider)
    {
        // Screen points come from initialModel rather than getModel(), so the shared helper works
        // from the geometry captured when the drag began, together with the three mouse positions.
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(initialModel, timeConverter, priceConverter, referencePriceProvider);
        SwingCommonPainterUtils.dragByMouse(delegate, mouseDownLogical, mouseAt, mouseStart, points, timeConverter, priceConverter, referencePriceProvider);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        FibTimeSeriesModel model = getModel();
        // Both model anchors must be valid. If either is not, paintActive draws neither lines nor
        // handles.
        if (model.getFirstPoint().isValid() && model.getSecondPoint().isValid()) {
            PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
            TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
            ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();
            ChartPoint[] initialPoints = CommonPainterUtils.getPointsFromModel(model, timeConverter, priceConverter, referencePriceProvider);
            LineStyle lineStyle = model.getLineStyle();
            int lineWidth = lineStyle.getWidth();
            //Draw main lines
            g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
            ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
            // While the settings dialog is open, the lines use the model's own colour so colour
            // edits show at once. Otherwise they use the theme's active-drawing colour. Handles
            // always use the active colour.
            g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
            // Lines are bounded by the canvas size, so they can be laid out across the visible
            // area.
            Collection<ChartLine> lines = FibTimeSeriesPainter.getLines(model, timeConverter, priceConverter, referencePriceProvider,
                g.getWidth(), g.getHeight());
            FibTimeSeriesPainter.drawLines(g, lines, lineWidth);

            //Draw points
            g.setColor(activeColor);
            // Handles are drawn in order. If the first screen point is invalid, the method returns
            // and the second handle is not drawn even if that point is valid.
            if (!initialPoints[0].isValid()) {
                return;
            }
            drawActivePoint(g, initialPoints[0].getX(), initialPoints[0].getY(), ACTIVE_POINT_SIZE);
            if (!initialPoints[1].isValid()) {
                return;
            }
            drawActivePoint(g, initialPoints[1].getX(), initialPoints[1].getY(), ACTIVE_POINT_SIZE);
        }
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        ChartPoint[] initialPoints = CommonPainterUtils.getPointsFromModel(getModel(), timeConverter, priceConverter, referencePriceProvider);
        double x1 = initialPoints[0].getX();
        double y1 = initialPoints[0].getY();
        double x2 = initialPoints[1].getX();
        double y2 = initialPoints[1].getY();
        // Handles are tested first, using the same ACTIVE_POINT_SIZE that paintActive draws them
        // with, so a hit on either anchor returns true without building the lines.
        if (isOverActivePoint(x1, y1, ACTIVE_POINT_SIZE, x, y) || isOverActivePoint(x2, y2, ACTIVE_POINT_SIZE, x, y)) {
            return true;
        } else {
            // No canvas exists here, so the line bounds come from the time axis pixel width and
            // the price axis pixel amount instead of g.getWidth()/getHeight(). The first line
            // within the line tolerance returns true.
            Collection<ChartLine> lines = FibTimeSeriesPainter.getLines(getModel(), timeConverter, priceConverter, referencePriceProvider,
                timeConverter.getData().getPixelWidth(), priceConverter.getModel().getPixelsAmount());
            for (ChartLine line : lines) {
                if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> drawingFactory) {
        FibTimeSeriesModel model = getModel();
        // A vertical panel with one horizontal row. The glue keeps the line style editor pinned to
        // the left edge.
        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(drawingFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);
        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> drawingFactory) {
        FibTimeSeriesModel model = getModel();
        // The first and second anchors are listed with labels 1 and 2, in that order.
        return drawingFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .view();
    }

}
