/*
 * Represents an oval drawing on a Swing chart, defined by two corner points and inscribed in the
 * rectangle those corners span. Dragging, active painting, hit-testing and the border queries each
 * convert both DrawingPoints to pixels through ChartConverter, and each stops early when a
 * conversion is invalid. A drag that starts within 8 px of a corner moves that corner to the snap
 * position; any other drag shifts both corners by the mouse delta from the initial model. Settings
 * panels expose the line style, the highlighter background and the two corners' coordinates.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.InscribedOvalPainter;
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

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingInscribedOval extends SwingTunableDrawing<InscribedOvalModel, InscribedOvalPainter> implements
    InternalActivatableDrawing<InscribedOvalModel>
{
  public SwingInscribedOval(InscribedOvalModel model, DrawingMarkerPainter markerPainter) {
    super(new InscribedOvalPainter(model, markerPainter));
  }

  @Override
  public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, InscribedOvalModel initialModel,
      TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    // The snap-derived time and price are used only when a corner is grabbed.
    long newTime = ChartConverter.convertPixelsToTime(snapPoint.x, timeAxisConverter);
    double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceAxisConverter, referencePriceProvider);
    
    // Pixel positions come from initialModel, so deltas are measured from where the drag began
    // rather than accumulating across drag events.
    int iX1 = ChartConverter.convertTimeToPixels(initialModel.getFirstPoint(), timeAxisConverter);
    int iY1 = ChartConverter.convertPriceToPixels(initialModel.getFirstPoint(), priceAxisConverter, referencePriceProvider);
    int iX2 = ChartConverter.convertTimeToPixels(initialModel.getSecondPoint(), timeAxisConverter);
    int iY2 = ChartConverter.convertPriceToPixels(initialModel.getSecondPoint(), priceAxisConverter, referencePriceProvider);

    // If any corner cannot be converted to pixels, the whole drag is ignored.
    if (!ChartConverter.isValidIntegers(iX1, iY1, iX2, iY2))
      return;
    
    // The first corner is checked first, so when the grab point is within 8 px of both corners,
    // the first corner moves. The grab coordinates are rounded to int for the check.
    if (isOverActivePoint(iX1, iY1, 8, ChartMath.roundToInt(startPoint.getX()), ChartMath.roundToInt(startPoint.getY()))) {
      setPoint(0, newTime, newPrice);
    } else if (isOverActivePoint(iX2, iY2, 8, ChartMath.roundToInt(startPoint.getX()), ChartMath.roundToInt(startPoint.getY()))) {
      setPoint(1, newTime, newPrice);       
    } else {
      // Both corners shift by the same delta, so the oval keeps its size. For example, with
      // iX1=100 and iX2=200, a drag from x 50 to x 70 puts the corners at 120 and 220.
      int diffX = endPoint.x - startPoint.x;
      int diffY = endPoint.y - startPoint.y;
      getModel().getFirstPoint().setTime(ChartConverter.convertPixelsToTime(iX1 + diffX, timeAxisConverter));
      getModel().getSecondPoint().setTime(ChartConverter.convertPixelsToTime(iX2 + diffX, timeAxisConverter));
      getModel().getFirstPoint().setPrice(ChartConverter.convertPixelsToPrice(iY1 + diffY, priceAxisConverter, referencePriceProvider));
      getModel().getSecondPoint().setPrice(ChartConverter.convertPixelsToPrice(iY2 + diffY, priceAxisConverter, referencePriceProvider));
    }
  }

  @Override
  public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
    TimeAxisConverter timeAxisC = drawingInfo.getTimeAxisConverter();
    PriceAxisConverter priceAxisC = drawingInfo.getPriceAxisConverter();
    InscribedOvalModel model = getModel();
    // The highlight is painted before any validity check, so it is drawn even when the corners
    // cannot be converted.
    delegate.paintHighlight(g, data, drawingInfo);
    DrawingPoint p1 = model.getFirstPoint();
    int x1 = ChartConverter.convertTimeToPixels(p1, timeAxisC);
    int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisC, drawingInfo.getReferencePriceProvider());    
    if (!ChartConverter.isValidIntegers(x1, y1))
      return;
    
    DrawingPoint p2 = model.getSecondPoint();
    int x2 = ChartConverter.convertTimeToPixels(p2, timeAxisC);
    int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisC, drawingInfo.getReferencePriceProvider());
    // When only the first corner is valid, only its marker is drawn and no oval appears.
    if (!ChartConverter.isValidIntegers(x2, y2)) {
      drawActivePoint(g, x1, y1, 8);
      return;
    }
      
    ChartRectangle bounds = InscribedOvalPainter.getBoundingRectangle(x1, y1, x2, y2);
    
    // The theme is read on every paint here, unlike the cached theme in SwingHorizontalRay.
    ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
    LineStyle lineStyle = model.getLineStyle();
    int width = lineStyle.getWidth();

    g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
    // The settings dialog being open selects the model's own color; otherwise the active color is
    // used.
    g.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
    
    // The oval and its bounding rectangle share the same color and stroke.
    g.drawOval(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    g.drawRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());

    // The corner markers are always drawn in the active color, whatever the dialog state.
    g.setColor(activeColor);
    drawActivePoint(g, x1, y1, 8);
    drawActivePoint(g, x2, y2, 8);    
  }

  @Override
  public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter,
      PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
  {
    int iX1 = ChartConverter.convertTimeToPixels(getModel().getFirstPoint(), timeAxisConverter);
    int iY1 = ChartConverter.convertPriceToPixels(getModel().getFirstPoint(), priceAxisConverter, referencePriceProvider);
    int iX2 = ChartConverter.convertTimeToPixels(getModel().getSecondPoint(), timeAxisConverter);
    int iY2 = ChartConverter.convertPriceToPixels(getModel().getSecondPoint(), priceAxisConverter, referencePriceProvider);
    
    if (!ChartConverter.isValidIntegers(iX1, iY1, iX2, iY2))
      return  false;
    
    // Corners are tested first, so a click on a corner marker counts even where the oval test
    // alone would reject it.
    if (isOverActivePoint(iX1, iY1, 8, x, y) || isOverActivePoint(iX2, iY2, 8, x, y))
      return true;
    else
      return DrawingsPointOverUtils.isPointOverInscribedOval(x, y, iX1, iY1, iX2, iY2);
  }

  /**
   * Returns the pixel top of the bounding rectangle, or the superclass value when either corner
   * cannot be converted.
   */
  @Override
  public double getTopBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
    ChartRectangle bounds = getBoundingRectangle(timeAxis, priceAxis, referencePriceProvider);

    if (bounds == null)
      return super.getTopBorder(timeAxis, priceAxis, referencePriceProvider);

    return bounds.getY();
  }

  @Override
  public double getBottomBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider) {
    ChartRectangle bounds = getBoundingRectangle(timeAxis, priceAxis, referencePriceProvider);

    if (bounds == null)
      return super.getBottomBorder(timeAxis, priceAxis, referencePriceProvider);

    // The bottom is Y plus height; for example, Y 40 with height 60 gives 100.
    return bounds.getY() + bounds.getHeight();
  }

  @Override
  protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
    InscribedOvalModel model = getModel();
    // The panel is a single column anchored north-west. GridBagLayout copies constraints on add,
    // so setting insets.top to 20 after the first add gives the 20 px gap only to the background
    // settings.
    Container stylePanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 1;
    c.gridx = 0;
    stylePanel.add((Component) settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);
    c.insets.top = 20;
    SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getHighlighter());
    stylePanel.add(backgroundSettings.getView(), c);
    Container styleContainerPanel = new JPanel(new GridLayout());
    styleContainerPanel.add(stylePanel);
    return stylePanel;
  }

  @Override
  protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
    InscribedOvalModel model = getModel();
    // The coordinates panel lists the two corners, numbered 1 and 2.
    return settingsFactory.createDrawingCoordinatesPanel()
        .point(model.getFirstPoint(), 1)
        .point(model.getSecondPoint(), 2)
        .view();
  }

  /**
   * Returns null when either corner cannot be converted; the border methods treat null as the
   * signal to fall back to the superclass.
   */
  private ChartRectangle getBoundingRectangle(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
      ReferencePriceProvider referencePriceProvider)
  {
    BaseTwoPointsLineModel model = (BaseTwoPointsLineModel) getModel();
    DrawingPoint p1 = model.getFirstPoint();
    int x1 = ChartConverter.convertTimeToPixels(p1, timeAxisConverter);
    int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, referencePriceProvider);    

    if (!ChartConverter.isValidIntegers(x1, y1))
      return null;

    DrawingPoint p2 = model.getSecondPoint();
    int x2 = ChartConverter.convertTimeToPixels(p2, timeAxisConverter);
    int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, referencePriceProvider);    

    if (!ChartConverter.isValidIntegers(x2, y2))
      return null;

    return  InscribedOvalPainter.getBoundingRectangle(x1, y1, x2, y2);
  }
}
