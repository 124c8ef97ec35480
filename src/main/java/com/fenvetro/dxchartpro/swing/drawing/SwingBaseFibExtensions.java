/*
 * Provides the Swing editing behaviour for Fibonacci-extension drawings on top of a painter that
 * does the actual rendering. Each method converts the model's points to screen coordinates through
 * getActivePoints and then paints handles, hit-tests, drags or measures those points. Dragging
 * near a handle moves only that point; dragging elsewhere shifts the whole drawing. Hit-testing
 * checks the handles first and then every line the painter reports. A coordinates panel lists one
 * row per model point, numbered from 1.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseFibExtensionsPainter;
import com.fenvetro.dxchartpro.drawing.settings.DrawingCoordinatesPanel;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Point;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;

public abstract class SwingBaseFibExtensions<P extends BaseFibonacciExtensionsModel, Q extends BaseFibExtensionsPainter<P, Q>>
    extends SwingTunableDrawing<P, Q> implements InternalActivatableDrawing<P> {
    public SwingBaseFibExtensions(Q painter) {
        super(painter);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        // The painter draws the full figure in its active state before the handles, so the handles
        // end up on top of the lines.
        delegate.paint(g, info, true, data.getChartConfiguration().getTimeFrame().getAggregation().getType());
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        PriceAxisConverter priceConverter = info.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = info.getReferencePriceProvider();

        P model = getModel();
        // The handle colour comes from the current theme on each paint, not from the model, so
        // every active drawing shares one highlight colour.
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(activeColor);

        List<ChartPoint> activePoints = getActivePoints(model, timeConverter, priceConverter, priceProvider);
        int size = model.getActivePointSize();
        for (ChartPoint point : activePoints) {
            // Points that fail conversion stay in the list but are marked invalid, so they are
            // skipped here instead of being drawn at a bogus position.
            if (point.isValid()) {
                drawActivePoint(g, point.getX(), point.getY(), size);
            }
        }
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, P initialModel,
                            TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // Handles are computed from the model as it was when the drag began, so the index found
        // below refers to that model's point order.
        List<ChartPoint> activePoints = getActivePoints(initialModel, timeConverter, priceConverter, priceProvider);
        int closestPoint = SwingCommonPainterUtils.findClosestPoint(activePoints, startPoint);
        // A non-negative index means the press landed on a handle, and only that point moves, to
        // the snapped position rather than the raw end point; otherwise every point is shifted by
        // the start-to-end offset.
        if (closestPoint >= 0) {
            long newTime = ChartConverter.convertPixelsToTime(snapPoint.x, timeConverter);
            double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceConverter, priceProvider);
            setPoint(closestPoint, newTime, newPrice);
        } else {
            SwingCommonPainterUtils.shiftPoints(delegate, activePoints, startPoint, endPoint, timeConverter, priceConverter, priceProvider);
        }
    }

    /**
     * {@inheritDoc}
     * Checks whether the point with abscissa x and ordinate y is over:
     * 1) one of the drawing's main points
     * 2) one of the lines of the delegate painter
     */
    @Override
    public boolean isPointOver(int x, int y,
                               TimeAxisConverter timeConverter,
                               PriceAxisConverter priceConverter,
                               ReferencePriceProvider priceProvider) {
        // Handles are tested before lines, and the first hit returns at once, so a press on a
        // handle never falls through to the line test.
        List<ChartPoint> activePoints = getActivePoints(getModel(), timeConverter, priceConverter, priceProvider);
        for (ChartPoint point : activePoints) {
            if (DrawingsPointOverUtils.isPointOverPoint(x, y, point.getX(), point.getY())) {
                return true;
            }
        }
        List<ChartLine> lines = delegate.getLines(timeConverter, priceConverter, priceProvider);
        for (ChartLine line : lines) {
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        DrawingCoordinatesPanel<SettingComponent<JComponent>> drawingCoordinatesPanel =
            settingsFactory.createDrawingCoordinatesPanel();
        // The counter is incremented before use, so labels start at 1: a three-point model
        // produces rows 1, 2 and 3.
        int index = 0;
        for (DrawingPoint point : getModel().getPoints()) {
            index++;
            drawingCoordinatesPanel.point(point, index);
        }
        return drawingCoordinatesPanel.view();
    }

    protected static List<ChartPoint> getActivePoints(BaseFibonacciExtensionsModel model,
                                                      TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // Points are converted in model order and none are dropped, so list indexes match model
        // point indexes, which dragByMouse relies on when it calls setPoint.
        return model.getPoints().stream()
            .map(pt -> SwingCommonPainterUtils.toChartPoint(pt, timeConverter, priceConverter, priceProvider))
            .collect(Collectors.toList());
    }

    protected double getPointsY(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider,
                                boolean minimum) {
        List<ChartPoint> activePoints = getActivePoints(getModel(), timeConverter, priceConverter, priceProvider);
        // The fallback applies only when the model has no points: minimum yields
        // Integer.MIN_VALUE, otherwise Integer.MAX_VALUE.
        double defaultResult = minimum ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        Stream<Double> yCoordinates = activePoints.stream().map(ChartPoint::getY);
        // The minimum flag selects the largest Y and its absence the smallest; with handle Y
        // values 40 and 120, minimum=true returns 120 and minimum=false returns 40.
        return minimum ?
            yCoordinates.max(Comparator.naturalOrder()).orElse(defaultResult)
            : yCoordinates.min(Comparator.naturalOrder()).orElse(defaultResult);
    }
}
