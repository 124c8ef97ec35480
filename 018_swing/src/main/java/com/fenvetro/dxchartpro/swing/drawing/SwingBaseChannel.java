/*
 * Adds the Swing behaviour of a price channel on top of a BaseChannelPainter delegate:
 * active-state painting, hit testing, mouse dragging, vertical bounds and the settings panels.
 * Painting, hit testing and the border methods ask the delegate for a map of lines keyed by
 * double, rebuilt from the current model and converters on each call. Three pixel handles come
 * from the model: the first point, the second point, and the second point raised by the model
 * height in price. Dragging near a handle moves that handle by its index; dragging elsewhere
 * shifts the whole drawing.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseChannelModel;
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
import java.awt.Container;
import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The painter passed to the constructor is kept by the superclass as delegate and supplies the
 * channel's line geometry and its lower and upper line keys.
 */
public abstract class SwingBaseChannel<M extends BaseChannelModel, P extends BaseChannelPainter<M, P>>
    extends SwingTunableDrawing<M, P> implements InternalActivatableDrawing<M>
{
  protected SwingBaseChannel(P delegate) {
    super(delegate);
  }

  /**
   * Draws the highlight if enabled, then every valid line, then the text label on the upper line
   * only, and finally the handles on top.
   */
  @Override
  public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
    PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
    TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
    ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();

    M model = getModel();

    Map<Double, ChartLine> lines = delegate.getLines(model, timeConverter, priceConverter,
        referencePriceProvider);

    // The highlight is painted before the lines so the lines stay visible over it.
    if (model.getHighlight().isEnabled()) {
      delegate.paintHighlight(g, model, lines);
    }

    LineStyle lineStyle = model.getLineStyle();
    int lineWidth = lineStyle.getWidth();
    g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
    ChartColor activeDrawingColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
    // The model's own color is used while the settings dialog is open; otherwise the theme's
    // active-drawing color is used.
    g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeDrawingColor);

    for (Map.Entry<Double, ChartLine> lineEntry : lines.entrySet()) {
      ChartLine line = lineEntry.getValue();
      if (!line.isValid())
        continue;

      // The color is set again on each pass because drawing the label below switches it to the
      // active color.
      g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeDrawingColor);
      // The extension is computed from the model's first and second points and the canvas size; an
      // invalid extension falls back to the plain segment.
      ChartLine longLine = BaseExtendedLinePainter.getExtendedLine(line, model.getFirstPoint(), model.getSecondPoint(),
          g.getWidth(), g.getHeight());
      CommonPainterUtils.drawLine(g, longLine.isValid() ? longLine : line);

      // Comparing the key with the painter's upper key puts the description text on exactly one
      // line per paint.
      if (lineEntry.getKey().doubleValue() == delegate.getUpperLineKey()) {
        g.setColor(activeDrawingColor);
        String pricePattern = HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern();
        CommonPainterUtils.paintText(g, line, getDescription(true, drawingInfo.getPriceFormatter(), pricePattern), lineWidth);
      }
    }

    // Handle size grows with line width, e.g. width 2 gives 4 + 4 = 8 pixels.
    int size = 4 + lineWidth * 2;
    g.setColor(activeDrawingColor);
    for (Point point: getActivePoints(model, timeConverter, priceConverter, referencePriceProvider)) {
      if (!Double.isNaN(point.getX()) && !Double.isNaN(point.getY())) {
        drawActivePoint(g, (int)point.getX(), (int)point.getY(), size);
      }
    }
  }

  /**
   * Returns false unless both boundary lines are valid. Since && binds tighter than ||, the
   * highlight flag gates only the interior test (inside the channel or inside the padded polygons
   * with a 5-pixel hot area). A point on either boundary, or on its ray when the model extends
   * left or right, counts whether or not the highlight is enabled.
   */
  @Override
  public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    ChartLine lowerLine;
    ChartLine upperLine;
    M model = getModel();

    Map<Double, ChartLine> linesMap = delegate.getLines(model, timeConverter, priceConverter, referencePriceProvider);
    lowerLine = linesMap.get(delegate.getLowerLineKey());
    upperLine = linesMap.get(delegate.getUpperLineKey());

    if (lowerLine.isValid() && upperLine.isValid() ) {
      boolean extendedLeft = model.isExtendedLeft();
      boolean extendedRight = model.isExtendedRight();
      // Both lines are normalized first, and the polygons below are built from the normalized
      // endpoints.
      lowerLine = lowerLine.normalize();
      upperLine = upperLine.normalize();
      return model.getHighlight().isEnabled() &&
          (ChartMath.isPointOverChannel(x, y, lowerLine, upperLine, extendedLeft, extendedRight) ||
              DrawingsPointOverUtils.isPointOverPolygons(x, y, createBoundedPolygons(lowerLine, upperLine, 5))) ||
          DrawingsPointOverUtils.isPointOverRay(lowerLine, x, y, extendedLeft, extendedRight) ||
          DrawingsPointOverUtils.isPointOverLine(x, y, lowerLine) ||
          DrawingsPointOverUtils.isPointOverRay(upperLine, x, y, extendedLeft, extendedRight) ||
          DrawingsPointOverUtils.isPointOverLine(x, y, upperLine);
    }

    return false;
  }

  /**
   * Handles are taken from startModel, the state at drag start, so their indices follow the order
   * of getActivePoints. A non-negative index moves that handle to point2 converted to time and
   * price. A negative index means no handle was hit, and the whole drawing is shifted using point0
   * and point1.
   */
  @Override
  public void dragByMouse(Point point0, Point point1, Point point2, M startModel, TimeAxisConverter timeConverter,
      PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider)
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
   * Pixel y grows downward, so the top is the smallest endpoint y of any valid line combined with
   * the superclass value. For example, a superclass value of 120 and a line from y 80 to 150 give
   * 80.
   */
  @Override
  public double getTopBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceAxisConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    Map<Double,ChartLine> lines = delegate.getLines(getModel(), timeConverter, priceAxisConverter,
        referencePriceProvider);
    double rez = super.getTopBorder(timeConverter, priceAxisConverter, referencePriceProvider);
    for (ChartLine line : lines.values()) {
      if (line.isValid()) {
        rez = Math.min(rez, Math.min(line.getY1(), line.getY2()));
      }
    }
    return rez;
  }

  /**
   * Takes the largest endpoint y of any valid line together with the starting value, so the lowest
   * edge on screen wins; invalid lines are ignored.
   */
  @Override
  public double getBottomBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceAxisConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    Map<Double,ChartLine> lines = delegate.getLines(getModel(), timeConverter, priceAxisConverter,
        referencePriceProvider);
    double rez = super.getTopBorder(timeConverter, priceAxisConverter, referencePriceProvider);
    for (ChartLine line : lines.values()) {
      if (line.isValid()) {
        rez = Math.max(rez, Math.max(line.getY1(), line.getY2()));
      }
    }
    return rez;
  }

  /**
   * Order matters to dragByMouse: index 0 is the first point, 1 the second point, and 2 the height
   * handle at the second point's time. For example, a second-point price of 100 and a height of 5
   * place the height handle at price 105.
   */
  protected List<Point> getActivePoints(
      M model,
      TimeAxisConverter timeConverter,
      PriceAxisConverter priceConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    List<Point> points = new ArrayList<>();

    points.add(SwingCommonPainterUtils.toPoint(model.getFirstPoint(), timeConverter, priceConverter,
        referencePriceProvider));
    points.add(SwingCommonPainterUtils.toPoint(model.getSecondPoint(), timeConverter, priceConverter,
        referencePriceProvider));
    points.add(
        SwingCommonPainterUtils.toPoint(
            model.getSecondPoint().getTime(),
            model.getSecondPoint().getPrice() + model.getHeight(),
            timeConverter,
            priceConverter,
            referencePriceProvider
        )
    );

    return points;
  }

  /**
   * Builds a vertical stack of three rows: line style, background bound to the highlight, and
   * point markers. Struts of 15 and 17 pixels separate the rows, and horizontal glue keeps each
   * row's content at its left edge.
   */
  @Override
  protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
    M model = getModel();

    Container panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    Box linePanel = Box.createHorizontalBox();
    linePanel.add(factory.createLineStyleSettingsPanel(model.getLineStyle(), model));
    linePanel.add(Box.createHorizontalGlue());
    panel.add(linePanel);

    panel.add(Box.createVerticalStrut(15));

    SettingComponent<JComponent> backgroundSetting = factory.createBackgroundSetting(model.getHighlight());
    panel.add(backgroundSetting.getView());

    panel.add(Box.createVerticalStrut(17));
    Box pointMarkersPanel = Box.createHorizontalBox();

    // The two flags come from the static helpers of this class: marker style is off and
    // extended-point settings are on.
    pointMarkersPanel.add(factory.createDrawingPointSettingsPanel(model.getFirstPoint(), model.getSecondPoint(),
        hasMarkerStyleSettings(), hasPointExtendedSettings()));
    pointMarkersPanel.add(Box.createHorizontalGlue());
    panel.add(pointMarkersPanel);

    return panel;
  }

  /**
   * Binds the height both ways: spinner edits write into the model, and model changes write back
   * into the spinner. The cast assumes the factory's price spinner uses a SpinnerNumberModel.
   */
  @Override
  protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
    M model = getModel();
    
    JSpinner heightSpinner = factory.createPriceSpinner(model.getHeight());
    SpinnerNumberModel spinnerModel = (SpinnerNumberModel) heightSpinner.getModel();
    heightSpinner.addChangeListener(e -> {
      model.setHeight(spinnerModel.getNumber().doubleValue());
    });

    model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
      heightSpinner.setValue(model.getHeight());
    }));
    return factory.createDrawingCoordinatesPanel()
        .point(model.getFirstPoint(), 1)
        .point(model.getSecondPoint(), 2)
        .custom(factory.createCustomSetting(heightSpinner), L10N.getMessage(DrawingMessageBundle.AREA_HEIGHT))
        .view();
  }
  
  protected static boolean hasMarkerStyleSettings() {
    return false;
  }

  protected static boolean hasPointExtendedSettings() {
    return true;
  }

  /**
   * If the segments do not cross, one padded quadrilateral covers the channel. If they cross, the
   * channel is split at the crossing into two quadrilaterals, one on each side. Parallel lines (d
   * equal to 0) fall back to the single-polygon case.
   */
  static Polygon[] createBoundedPolygons(ChartLine lowerLine, ChartLine upperLine, int hotAreaSize) {
    if (!DrawingsPointOverUtils.isLineSegmentsIntersects(lowerLine, upperLine)) {
      return createNoIntersectionBoundPolygons(lowerLine, upperLine, hotAreaSize);
    }

    double aX1 = lowerLine.getX1();
    double aY1 = lowerLine.getY1();
    double aX2 = lowerLine.getX2();
    double aY2 = lowerLine.getY2();
    double bX1 = upperLine.getX1();
    double bY1 = upperLine.getY1();
    double bX2 = upperLine.getX2();
    double bY2 = upperLine.getY2();

    // d is the cross product of the two direction vectors; zero means the lines are parallel or
    // collinear.
    double d = (aX1 - aX2) * (bY1 - bY2) - (aY1 - aY2) * (bX1 - bX2);

    if (Double.compare(0, d) == 0) {
      return createNoIntersectionBoundPolygons(lowerLine, upperLine, hotAreaSize);
    }

    // intersection point of the two lines; the channel is split there into two polygons
    double x = (
        (bX1 - bX2) * (aX1 * aY2 - aY1 * aX2) -
            (aX1 - aX2) * (bX1 * bY2 - bY1 * bX2)
    ) / d;
    // For example, a lower line (0,0)-(10,10) and an upper line (0,10)-(10,0) give d = -200 and x
    // = y = 5.
    double y = (
        (bY1 - bY2) * (aX1 * aY2 - aY1 * aX2) -
            (aY1 - aY2) * (bX1 * bY2 - bY1 * bX2)
    ) / d;

    // Each half runs from an original endpoint to the crossing. The left pair therefore shares the
    // first endpoints and the right pair the second endpoints, and each pair yields one polygon.
    ChartLine leftLowerLine = new ChartLine(aX1, aY1, x, y);
    ChartLine rightLowerLine = new ChartLine(aX2, aY2, x, y);
    ChartLine leftUpperLine = new ChartLine(bX1, bY1, x, y);
    ChartLine rightUpperLine = new ChartLine(bX2, bY2, x, y);

    Polygon left = createNoIntersectionBoundPolygons(leftLowerLine, leftUpperLine, hotAreaSize)[0];
    Polygon right = createNoIntersectionBoundPolygons(rightLowerLine, rightUpperLine, hotAreaSize)[0];

    return new Polygon[] {left, right};
  }

  /**
   * Builds one quadrilateral in the order lower1, lower2, upper2, upper1, with each corner pushed
   * outward by hotAreaSize. The push uses the sign of the x order within each line and the sign of
   * the y order between the lines' first points. For example, a lower line (0,20)-(10,20), an
   * upper line (0,0)-(10,0) and a size of 5 give (-5,25), (15,25), (15,-5), (-5,-5). Equal
   * coordinates get no padding on that axis.
   */
  private static Polygon[] createNoIntersectionBoundPolygons(ChartLine lowerLine, ChartLine upperLine, int hotAreaSize) {
    double aX1 = lowerLine.getX1();
    double aY1 = lowerLine.getY1();
    double aX2 = lowerLine.getX2();
    double aY2 = lowerLine.getY2();
    double bX1 = upperLine.getX1();
    double bY1 = upperLine.getY1();
    double bX2 = upperLine.getX2();
    double bY2 = upperLine.getY2();

    double dXa = hotAreaSize * Double.compare(aX1, aX2);
    double dXb = hotAreaSize * Double.compare(bX1, bX2);
    double dY = hotAreaSize * Double.compare(aY1, bY1);

    Polygon polygon = new Polygon();
    polygon.addPoint(ChartMath.roundToInt(aX1 + dXa), ChartMath.roundToInt(aY1 + dY));
    polygon.addPoint(ChartMath.roundToInt(aX2 - dXa), ChartMath.roundToInt(aY2 + dY));
    polygon.addPoint(ChartMath.roundToInt(bX2 - dXb), ChartMath.roundToInt(bY2 - dY));
    polygon.addPoint(ChartMath.roundToInt(bX1 + dXb), ChartMath.roundToInt(bY1 - dY));

    return new Polygon[]{polygon};
  }
}
