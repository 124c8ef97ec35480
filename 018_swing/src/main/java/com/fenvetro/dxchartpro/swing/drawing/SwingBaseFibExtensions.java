/*
 * Adds Swing handling for a Fibonacci extensions drawing: the BaseFibExtensionsPainter delegate
 * paints the levels and supplies their lines, and this class adds the handles, hit testing,
 * dragging and the coordinates panel. The handles are the model's points converted to pixels in
 * model order. The drag index and the panel numbering both rely on that order.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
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

/**
 * See {@link BaseFibonacciExtensionsModel} for more detailed description
 */

public abstract class SwingBaseFibExtensions<P extends BaseFibonacciExtensionsModel, Q extends BaseFibExtensionsPainter<P, Q>>
    extends SwingTunableDrawing<P, Q> implements InternalActivatableDrawing<P>
{
  public SwingBaseFibExtensions(Q delegate) {
    super(delegate);
  }

  /**
   * The delegate paints the full drawing in active mode using the aggregation type of the chart's
   * time frame, and the handles are drawn over it in the theme's active color at the model's
   * handle size.
   */
  @Override
  public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
    delegate.paint(g, drawingInfo, true, chartData.getChartConfiguration().getTimeFrame().getAggregation().getType());

    TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
    PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
    ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();
    BaseFibonacciExtensionsModel model = getModel();

    ChartColor color = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
    g.setColor(color);
    for (Point point : getActivePoints(model, timeConverter, priceConverter, referencePriceProvider)) {
      if (!Double.isNaN(point.getX()) && !Double.isNaN(point.getY())) {
        drawActivePoint(g, (int)point.getX(), (int)point.getY(), model.getActivePointSize());
      }
    }
  }

  /**
   * Handles are built from startModel, so the index found matches the order of startModel's
   * points. A miss (negative index) shifts every point using point0 and point1 instead of moving
   * one handle.
   */
  @Override
  public void dragByMouse(Point point0, Point point1, Point point2, P startModel,
      TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    List<Point> activePoints = getActivePoints(startModel, timeConverter, priceConverter, referencePriceProvider);

    int index = SwingCommonPainterUtils.findClosestPoint(activePoints, point0);
    if (index >= 0) {
      long time = ChartConverter.convertPixelsToTime(point2.x, timeConverter);
      double price = ChartConverter.convertPixelsToPrice(point2.y, priceConverter, referencePriceProvider);
      setPoint(index, time, price);
    } else {
      SwingCommonPainterUtils.shiftPoints(delegate, activePoints, point0, point1, timeConverter, priceConverter,
          referencePriceProvider);
    }
  }

  /**
   * Handles are tested before the delegate's lines, so a click on a handle counts even away from
   * every line. The method returns false when neither test matches, including when both lists are
   * empty.
   */
  @Override
  public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter,
      PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider)
  {
    List<Point> points = getActivePoints(getModel(), timeConverter, priceConverter, referencePriceProvider);
    for (Point point : points) {
      if (DrawingsPointOverUtils.isPointOverPoint(x, y, point)) {
        return true;
      }
    }

    List<ChartLine> lines = delegate.getLines(timeConverter, priceConverter, referencePriceProvider);
    for (ChartLine line : lines) {
      if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
        return true;
      }
    }

    return false;
  }

  @Override
  protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
    DrawingCoordinatesPanel<SettingComponent<JComponent>> coordinatesPanel = factory.createDrawingCoordinatesPanel();
    // idx is incremented before use, so numbering starts at 1 and follows the model's point order.
    int idx = 0;
    for (DrawingPoint point : getModel().getPoints()) {
      idx++;
      coordinatesPanel.point(point, idx);
    }
    return coordinatesPanel.view();
  }

  /**
   * Static so it can run on startModel during a drag as well as on the current model; it yields
   * one pixel point per model point.
   */
  protected static List<Point> getActivePoints(
      BaseFibonacciExtensionsModel model,
      TimeAxisConverter timeConverter,
      PriceAxisConverter priceConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    return model.getPoints().stream()
        .map(pt -> SwingCommonPainterUtils.toPoint(pt, timeConverter, priceConverter, referencePriceProvider))
        .collect(Collectors.toList());
  }

  /**
   * Returns the largest or the smallest pixel y among the handles; because y grows downward, the
   * maximum is the lowest handle on screen. For example, y values 40, 90 and 60 give 90 or 40.
   */
  protected double getPointsY(
      TimeAxisConverter timeConverter,
      PriceAxisConverter priceConverter,
      ReferencePriceProvider referencePriceProvider,
      boolean maximum)
  {
    List<Point> points = getActivePoints(getModel(), timeConverter, priceConverter, referencePriceProvider);
    // With no points, the result is Integer.MIN_VALUE for a maximum or Integer.MAX_VALUE for a
    // minimum, so it loses against any real value when compared later.
    double defaultResult = maximum ? Integer.MIN_VALUE : Integer.MAX_VALUE;
    Stream<Double> ysStream = points.stream().map(Point::getY);

    return maximum ?
        ysStream.max(Comparator.naturalOrder()).orElse(defaultResult) :
        ysStream.min(Comparator.naturalOrder()).orElse(defaultResult);

  }
}
