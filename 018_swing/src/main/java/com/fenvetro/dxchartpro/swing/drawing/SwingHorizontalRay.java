/*
 * Represents a horizontal ray drawing on a Swing chart. It paints the ray's selected state, tests
 * whether a pixel lies on it, applies mouse drags to its single anchor point and builds its
 * settings panels. Painting and hit-testing both get the on-screen line from
 * HorizontalRayPainter.getLine, built from the model's anchor; they differ only in the right-hand
 * limit they pass. A drag either moves the anchor to the snap position or shifts it by the mouse
 * delta measured from the initial model, writing into the live model returned by getModel.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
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
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingHorizontalRay extends SwingTunableDrawing<HorizontalRayModel, HorizontalRayPainter> implements
    InternalActivatableDrawing<HorizontalRayModel>
{
  /**
   * Both fields are static final, so they are read once when the class loads. paintActive
   * therefore uses the theme that was current at that moment and does not read it again on each
   * paint.
   */
  private static final StylesParser styles = StylesParser.instantiate();
  private static final Theme currentTheme = ThemeLoader.getCurrentTheme();

  public SwingHorizontalRay(HorizontalRayModel model, DrawingMarkerPainter markerPainter) {
    super(new HorizontalRayPainter(model, markerPainter));
  }

  @Override
  public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
    TimeAxisConverter timeAxisC = drawingInfo.getTimeAxisConverter();
    PriceAxisConverter priceAxisC = drawingInfo.getPriceAxisConverter();
    HorizontalRayModel model = getModel();
    // endX is the pixel width covered by the visible candles, which is the candle count times the
    // step. For example, 120 candles at a 6.5 px step give 780, truncated to int; the painted ray
    // ends there.
    int endX = (int) (data.getVisibleCandles().getCount() * timeAxisC.getStep());
    ChartLine line = HorizontalRayPainter.getLine(model,
        timeAxisC, priceAxisC, drawingInfo.getReferencePriceProvider(), endX);
    // When getLine reports an invalid line, painting stops before any color, stroke, marker or
    // label is drawn.
    if (!line.isValid())
      return;

    LineStyle lineStyle = model.getLineStyle();
    ChartColor activeColor = currentTheme.getActiveDrawingColor();
    // While the settings dialog is open, the line is drawn in the model's own color; otherwise it
    // uses the theme's active color.
    g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
    g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
    CommonPainterUtils.drawLine(g, line);

    // The marker side grows with the line width: width 1 gives 6 px and width 3 gives 10 px.
    int size = 4 + 2 * lineStyle.getWidth();
    g.setColor(activeColor);
    // The square marker sits at the line's near end with zero rotation, and it is always drawn in
    // the active color.
    paintActiveMarker(g, 0, line.nearX1(), line.nearY1(), size);

    // The label text comes from the painter delegate, formatted with the host's date-time pattern
    // and the drawing info's price formatter. It is painted along the line, offset by the line
    // width.
    String detailsDatePattern =
        HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern();
    CommonPainterUtils.paintText(g, line, delegate.getDescription(true, drawingInfo.getPriceFormatter(), detailsDatePattern),
        lineStyle.getWidth());
  }

  @Override
  public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, HorizontalRayModel initialModel,
      TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    // newTime and newPrice come from the snap point and are used only when the anchor itself is
    // grabbed.
    long newTime = ChartConverter.convertPixelsToTime(snapPoint.x, timeAxisConverter);
    double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceAxisConverter, referencePriceProvider);
    Point p = SwingCommonPainterUtils.toPoint(initialModel.getPoint(), timeAxisConverter, priceAxisConverter,
        referencePriceProvider);
    // Grabbing near the anchor moves it to the snap position; otherwise the whole ray is shifted
    if ((startPoint.distance(p) < 5)) {
      delegate.setPoint(0, newTime, newPrice);
    } else {
      // The shift starts from the initial model's anchor, not the current one, so each drag event
      // applies the total delta since the drag began. For example, a drag from (100,50) to
      // (130,40) with the initial anchor at (200,80) puts the anchor at pixel (230,70).
      int oldX = ChartConverter.convertTimeToPixels(initialModel.getPoint().getTime(), timeAxisConverter);
      double oldY = ChartConverter.convertPriceToPixelsAsDouble(initialModel.getPoint().getPrice(), priceAxisConverter, referencePriceProvider);
      // If the initial anchor cannot be converted to valid pixels, the drag has no effect.
      if (ChartConverter.isValidInteger(oldX) && ChartConverter.isValidDouble(oldY)) {
        DrawingPoint point = getModel().getPoint();
        int diffX = endPoint.x - startPoint.x;
        int diffY = endPoint.y - startPoint.y;
        point.setTime(ChartConverter.convertPixelsToTime(diffX + oldX, timeAxisConverter));
        point.setPrice(ChartConverter.convertPixelsToPrice(diffY + oldY, priceAxisConverter, referencePriceProvider));
      }
    }
  }

  @Override
  public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    // Passing Integer.MAX_VALUE as the right limit makes hit-testing cover the ray's full extent,
    // not only the visible-candle width used when painting.
    ChartLine line = HorizontalRayPainter.getLine(getModel(),
        timeAxisConverter, priceAxisConverter, referencePriceProvider, Integer.MAX_VALUE);
    // The hit area is the box between the line's endpoints, padded by 5 px on each side. For a
    // line with Y1 = Y2 = 100, y values from 95 to 105 are accepted.
    if (!line.isValid())
      return false;
    else
      return x >= line.getX1() - 5 && x <= line.getX2() + 5
          && y >= line.getY1() - 5 && y <= line.getY2() + 5;
  }

  /**
   * The canvas is rotated about (x,y), a size-by-size square is filled centred there, and the
   * canvas is rotated back by -angle so that later drawing is unaffected. With size 6 at (10,20),
   * size/2 is 3, so the square spans x 7 to 13 and y 17 to 23.
   */
  public static void paintActiveMarker(ChartCanvas g, double angle, int x, int y,
      int size)
  {
    g.rotate(angle, x, y);
    g.fillRect(x - size / 2, y - size / 2, size, size);
    g.rotate(-angle, x, y);
  }

  @Override
  protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
    HorizontalRayModel model = getModel();
    Container stylePanel = new JPanel();
    stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
    stylePanel.add(buildLineStyleBox(settingsFactory));
    stylePanel.add(Box.createVerticalStrut(styles.STYLE_PANEL_HORIZONTAL_RAY_VERTICAL_STRUT_HEIGHT));
    Box pointsBox = Box.createHorizontalBox();
    // The point panel receives null as its second argument, plus the two hook flags below, which
    // subclasses can override.
    pointsBox.add((Component)settingsFactory.createDrawingPointSettingsPanel(model.getPoint(), null,
        hasMarkerStyleSettings(), hasPointExtendedSettings()));
    pointsBox.add(Box.createHorizontalStrut(Size.M.getWidth()));
    pointsBox.add(Box.createHorizontalGlue());
    stylePanel.add(pointsBox);
    return stylePanel;
  }

  /**
   * This hook is passed to createDrawingPointSettingsPanel; it returns true here.
   */
  protected boolean hasMarkerStyleSettings() {
    return true;
  }

  /**
   * This hook is passed to createDrawingPointSettingsPanel; it returns false here.
   */
  protected boolean hasPointExtendedSettings() {
    return false;
  }

  @Override
  protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
    // The coordinates panel lists only the single anchor point.
    return settingsFactory.createDrawingCoordinatesPanel()
        .point(getModel().getPoint())
        .view();
  }

  /**
   * The line-style panel is bound to both the model's LineStyle and the model itself; trailing
   * glue keeps it left-aligned in the row.
   */
  private Box buildLineStyleBox(DrawingsSettingsFactory<JComponent> settingsFactory) {
    HorizontalRayModel model = getModel();
    Box lineStyleBox = Box.createHorizontalBox();
    lineStyleBox.add((Component)settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
    lineStyleBox.add(Box.createHorizontalGlue());
    return lineStyleBox;
  }
}
