/*
 * Lets a user drag, paint as selected, hit-test and configure a two-anchor Fibonacci time series
 * drawing in Swing. The FibTimeSeriesPainter built around the model supplies both the anchors'
 * pixel positions and the series lines, so dragging, active painting and hit-testing all work from
 * the same geometry. A drag reads anchor pixels from the initialModel argument and writes new time
 * and price values into the live model returned by getModel(). The settings panels are built from
 * that same model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.FibTimeSeriesPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingFibTimeSeries extends SwingTunableDrawing<FibTimeSeriesModel, FibTimeSeriesPainter>
                                     implements InternalActivatableDrawing<FibTimeSeriesModel> {

    public SwingFibTimeSeries(FibTimeSeriesModel model) {
        super(new FibTimeSeriesPainter(model));
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint,
                            FibTimeSeriesModel initialModel,
                            TimeAxisConverter tac, PriceAxisConverter pac,
                            ReferencePriceProvider priceProvider)
    {
        // The snapped cursor, turned into chart time and price, is the target only when a single
        // anchor is dragged; a whole-figure move ignores it and uses the raw start and end points
        // instead.
        long newTime = tac.convertPixelsToTime(snapPoint.x);
        double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, pac, priceProvider);

        // Anchors are located from initialModel, not the live model, so which handle was grabbed
        // is decided against the pre-drag positions even after the live model has changed.
        ChartPolygon points = FibTimeSeriesPainter.getInitialPoints(initialModel, tac, pac, priceProvider);
        // The first anchor is tested before the second, so when both handles lie under the press
        // point, anchor 0 is the one that moves.
        if (isOverActivePoint(points.getXpoints()[0], points.getYpoints()[0], startPoint)) {
            setPoint(0, newTime, newPrice);
        } else if (isOverActivePoint(points.getXpoints()[1], points.getYpoints()[1], startPoint)) {
            setPoint(1, newTime, newPrice);
        } else {
            // A press away from both handles moves the whole drawing, keeping the pixel offset
            // between the two anchors.
            shiftPoints(getModel(), initialModel, startPoint, endPoint, tac, pac, priceProvider);
        }
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        FibTimeSeriesModel model = getModel();
        // Nothing is drawn, neither lines nor handles, unless both anchors hold valid coordinates.
        if (!model.getFirstPoint().isValid() || !model.getSecondPoint().isValid())
            return;
        PriceAxisConverter pac = info.getPriceAxisConverter();
        TimeAxisConverter tac = info.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = info.getReferencePriceProvider();
        ChartPolygon initialPoints = FibTimeSeriesPainter.getInitialPoints(model, tac, pac, priceProvider);
        LineStyle mainLine = model.getLineStyle();
        int lineWidth = mainLine.getWidth();
        g.setStroke(mainLine.getLineStyle().getLineStroke(), lineWidth);
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        // While the settings dialog is open the lines use the model's own color; otherwise they
        // take the theme's active-drawing color.
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeColor);
        Collection<ChartLine> lines = FibTimeSeriesPainter.getLines(model, tac, pac, priceProvider, g.getWidth(), g.getHeight());
        FibTimeSeriesPainter.drawLines(g, lines, lineWidth);

        // Handles always use the active color, whatever the settings state.
        g.setColor(activeColor);
        int x = initialPoints.getXpoints()[0];
        int y = initialPoints.getYpoints()[0];
        // An invalid first handle position ends painting here, so the second handle is skipped too
        // even if its own coordinates are valid.
        if (!ChartConverter.isValidIntegers(x, y)) {
            return;
        }
        // The same value 8 is passed to isOverActivePoint in isPointOver.
        drawActivePoint(g, x, y, 8);
        x = initialPoints.getXpoints()[1];
        y = initialPoints.getYpoints()[1];
        if (!ChartConverter.isValidIntegers(x, y)) {
            return;
        }
        drawActivePoint(g, x, y, 8);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter tac, PriceAxisConverter pac,
                               ReferencePriceProvider priceProvider)
    {
        ChartPolygon initialPoints = FibTimeSeriesPainter.getInitialPoints(getModel(), tac, pac, priceProvider);
        int x1 = initialPoints.getXpoints()[0];
        int y1 = initialPoints.getYpoints()[0];
        int x2 = initialPoints.getXpoints()[1];
        int y2 = initialPoints.getYpoints()[1];

        // The two handles are checked before any line, and the first match returns true.
        if (isOverActivePoint(x1, y1, 8, x, y)
            || isOverActivePoint(x2, y2, 8, x, y)) {
            return true;
        }
        // No canvas is available here, so lines are built for the full data width in pixels with
        // the largest int as the height, instead of the canvas size used in paintActive.
        Collection<ChartLine> lines = FibTimeSeriesPainter.getLines(getModel(), tac, pac, priceProvider,
            tac.getData().getPixelWidth(), Integer.MAX_VALUE);
        for (ChartLine line : lines) {
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibTimeSeriesModel model = getModel();
        // The style tab holds only the main line style control, pushed left by horizontal glue.
        Container stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);
        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibTimeSeriesModel model = getModel();
        // Coordinate rows are numbered 1 and 2 for the first and second anchor.
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .view();
    }

    private static void shiftPoints(FibTimeSeriesModel model, FibTimeSeriesModel initialModel,
                                    Point startPoint, Point endPoint,
                                    TimeAxisConverter tac, PriceAxisConverter pac,
                                    ReferencePriceProvider priceProvider)
    {
        // The pixel delta is added to the anchors of initialModel, so the result depends only on
        // the total move from startPoint to endPoint: anchors at x 100 and 200 with a drag from x
        // 50 to x 80 give deltaX 30 and new x 130 and 230, whatever moves came before.
        ChartPolygon points = FibTimeSeriesPainter.getInitialPoints(initialModel, tac, pac, priceProvider);
        int deltaX = endPoint.x - startPoint.x;
        int deltaY = endPoint.y - startPoint.y;
        int[] xPoints = points.getXpoints();
        int[] yPoints = points.getYpoints();
        // Each shifted pixel coordinate is converted back on its own, so both anchors get fresh
        // time and price values; the vertical shift goes through the price converter together with
        // the reference price provider.
        model.getFirstPoint().setTime(tac.convertPixelsToTime(deltaX + xPoints[0]));
        model.getSecondPoint().setTime(tac.convertPixelsToTime(deltaX + xPoints[1]));
        model.getFirstPoint().setPrice(ChartConverter.convertPixelsToPrice(deltaY + yPoints[0], pac, priceProvider));
        model.getSecondPoint().setPrice(ChartConverter.convertPixelsToPrice(deltaY + yPoints[1], pac, priceProvider));
    }
}
