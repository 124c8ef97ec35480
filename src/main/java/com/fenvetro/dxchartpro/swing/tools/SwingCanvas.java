/*
 * Adapts chart drawing calls onto a private copy of a Java2D Graphics2D with antialiasing on, and
 * clips everything to a rectangle one pixel larger than the canvas on every side. Most draw and
 * fill methods first test whether the shape lies inside that clip and then call Graphics2D
 * directly. Otherwise, lines are cut analytically by paintLine and collectIntersectionPoints, and
 * filled shapes are intersected with the clip Area. getShape turns chart shapes into AWT shapes,
 * including area operations, rotations and extended quadratic curves. The scratch line and
 * rectangle fields are reused by every call, and dispose releases the copied Graphics.
 */
package com.fenvetro.dxchartpro.swing.tools;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartArea;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.core.ChartEllipseArc;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartQuadCurve;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.core.ChartTransformation;
import com.fenvetro.dxchartpro.core.affine.RotateTransformation;
import com.fenvetro.dxchartpro.core.affine.Transformation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.color.ColorType;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ChartCanvas implementation for {@link Graphics} class.
 */
public class SwingCanvas implements ChartCanvas {

  /**
   * Returned as-is for every SOLID stroke, so callers of createDash must not modify the array they
   * get back.
   */
  private static final float[] SOLID_DASH = {1f};

  /**
   * Copy made in the constructor, so state changes here (transform, stroke, composite) never touch
   * the caller's Graphics.
   */
  private final Graphics2D g;
  /**
   * Base font captured at construction; adjustFont, resetToDefaultFont, getFont and convertToFont
   * all start from it rather than from the font currently set.
   */
  private final Font font;
  private final int width;
  private final int height;
  /**
   * Area form of clipRectangle, used for containment tests and for intersecting filled shapes.
   */
  private final Area clip;
  /**
   * Scratch line reused by drawLine and paintLine; paintLine overwrites it with the clipped
   * segment before drawing.
   */
  private final Line2D line = new Line2D.Double();
  private final Rectangle2D rectangle = new Rectangle2D.Double();
  private final RoundRectangle2D roundRectangle = new RoundRectangle2D.Double();
  /**
   * Spans one pixel beyond each canvas edge; for width 100 it covers x from -1 to 101.
   */
  private final Rectangle clipRectangle;

  public SwingCanvas(Graphics g, int width, int height) {
    this.width = width;
    this.height = height;
    this.g = (Graphics2D) g.create();
    this.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    this.font = g.getFont();
    clipRectangle = new Rectangle(-1, -1, width + 2, height + 2);
    this.clip = new Area(clipRectangle);
  }

  /**
   * The dash pattern scales with the line width; the stroke itself is built by
   * ChartSwingUtilities.
   */
  public static Stroke getStroke(LineStroke lineStyle, int width) {
    float[] dash = createDash(lineStyle, width);
    return ChartSwingUtilities.createStroke(width, dash);
  }

  public static float[] createDash(LineStroke lineStyle, int width) {
    float[] dash;
    // Gap unit is five times the width; for width 2 it is 10, giving DOTTED {1,10}, SHORTDASHED
    // {10,10}, LONGDASHED {40,10} and DOTDASHED {20,10,1,10}.
    int i = width * 5;
    switch (lineStyle) {
      case SOLID:
        dash = SOLID_DASH;
        break;
      case DOTTED:
        dash = new float[]{1f, i};
        break;
      case SHORTDASHED:
        dash = new float[]{i, i};
        break;
      case LONGDASHED:
        dash = new float[]{4 * i, i};
        break;
      case DOTDASHED:
        dash = new float[]{2 * i, i, 1f, i};
        break;
      default:
        throw new IllegalArgumentException("Unknown plot line style " + lineStyle);
    }
    return dash;
  }

  /**
   * Calculates intersection point between given line and vertical segment.
   *
   * @param line a line
   * @param x    x of the vertical line
   * @param y3   first y of the vertical line segment
   * @param y4   second y of the vertical line segment
   * @return intersection point or null if there is none
   */
  private static Point2D intersectionWithVertical(Line2D line, double x, double y3, double y4) {
    // The product tests below accept a point only when it lies within the line's extent and within
    // the vertical segment, ends included. Example: line (0,0)-(10,10), x=5, segment -1..20 gives
    // d=210, y=1050/210=5, so (5,5).
    double x1 = line.getX1(), x2 = line.getX2(), y1 = line.getY1(), y2 = line.getY2();
    double d = (x1 - x2) * (y3 - y4);
    // Zero when the line is vertical or the segment has no length, so no single crossing exists.
    if (d == 0)
      return null;
    double y = ((x1 * y2 - y1 * x2) * (y3 - y4) - (x * y1 - x * y2) * (y4 - y3)) / d;
    if ((x - x1) * (x - x2) <= 0 && (y - y1) * (y - y2) <= 0 && (y - y3) * (y - y4) <= 0)
      return new Point2D.Double(x, y);
    return null;
  }

  /**
   * Counterpart for a horizontal segment. Example: line (0,0)-(10,10), y=5, segment x from -1 to
   * 20 gives d=-210, x=-1050/-210=5, so (5,5).
   */
  private static Point2D intesectionWithHorizontal(Line2D line, double y, double x3, double x4) {
    double x1 = line.getX1(), x2 = line.getX2(), y1 = line.getY1(), y2 = line.getY2();
    double d = -(y1 - y2) * (x3 - x4);
    if (d == 0)
      return null;
    double x = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * y * (x3 - x4)) / d;
    if ((x - x1) * (x - x2) <= 0 && (y - y1) * (y - y2) <= 0 && (x - x3) * (x - x4) <= 0)
      return new Point2D.Double(x, y);
    return null;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public void setColor(ChartColor c) {
    g.setColor(c.toColor());
  }

  @Override
  public void setColor(ChartColor c, int alpha) {
    // The alpha replaces whatever alpha the chart color carries; Color rejects values outside
    // 0..255.
    Color original = c.toColor();
    g.setColor(new Color(original.getRed(), original.getGreen(), original.getBlue(), alpha));
  }

  public void setColor(ChartColor c, boolean considerAlpha) {
    // Only CUSTOM colors use their own alpha; every other color type is set opaque through
    // toColor.
    if (considerAlpha && c.getColorType() == ColorType.CUSTOM) {
      setColor(c, c.getAlpha());
    } else {
      setColor(c);
    }
  }

  @Override
  public void setFont(ChartFont chartFont) {
    Font font = convertToFont(chartFont);
    g.setFont(font);
  }

  private Font convertToFont(ChartFont chartFont) {
    Font font;
    if (chartFont instanceof SwingFont) {
      font = ((SwingFont)chartFont).getFont();
    } else {
      // style and size can be updated on demand
      font = new Font(this.font.getName(), SwingFont.getFontStyle(chartFont.getStyle()), chartFont.getSize());
    }
    return font;
  }

  @Override
  public void setStroke(LineStroke style, int width) {
    g.setStroke(getStroke(style, width));
  }

  public void setStroke(int width, int dash, int gap) {
    // Round caps and joins with a single dash/gap pair starting at phase 0.
    g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[]{dash, gap}, 0));
  }

  public void setStroke(Stroke stroke) {
    g.setStroke(stroke);
  }

  @Override
  public void rotate(double angle, double x, double y) {
    g.rotate(angle, x, y);
  }

  @Override
  public void adjustFont(int fontSizeAdjustment, Set<ChartFontStyle> fontStyles) {
    // Derives from the base font, not the current one, so successive calls do not build on each
    // other.
    g.setFont(ChartSwingUtilities.deriveFont(font, fontSizeAdjustment, fontStyles));
  }

  public void resetToDefaultFont() {
    g.setFont(font);
  }

  @Override
  public SwingFont getFont() {
    // Wraps the base font, not any font set later through setFont or adjustFont.
    return new SwingFont(font);
  }

  public FontMetrics getFontMetrics() {
    return g.getFontMetrics();
  }

  @Override
  public void drawLine(int x1, int y1, int x2, int y2) {
    line.setLine(x1, y1, x2, y2);
    // Integer bounds of the line fully inside the clip take the direct path; anything else is
    // clipped by paintLine.
    if (clip.contains(line.getBounds())) {
      g.drawLine(x1, y1, x2, y2);
    } else {
      paintLine(line);
    }
  }

  @Override
  public void drawRect(int x1, int y1, int width, int height) {
    rectangle.setRect(x1, y1, width, height);
    if (clip.contains(rectangle)) {
      g.drawRect(x1, y1, width, height);
      return;
    }
    // A partly outside rectangle is drawn as four edges, each clipped on its own by drawLine.
    int x2 = x1 + width;
    int y2 = y1 + height;
    drawLine(x1, y1, x2, y1);
    drawLine(x2, y1, x2, y2);
    drawLine(x2, y2, x1, y2);
    drawLine(x1, y2, x1, y1);
  }

  public void drawRoundRect(int x, int y, int width, int height, int radius) {
    rectangle.setRect(x, y, width, height);
    if (clip.contains(rectangle)) {
      g.drawRoundRect(x, y, width, height, radius, radius);
      return;
    }
    // When partly outside the clip, corners are drawn square through drawRect.
    drawRect(x, y, width, height);
  }

  @Override
  public void drawOval(int x, int y, int width, int height) {
    g.drawOval(x, y, width, height);
  }

  @Override
  public void drawString(String text, int x, int y) {
    g.drawString(text, x, y);
  }

  public void drawString(String text, int x, int y, double rotation) {
    // Saved and restored so the translation and rotation only affect this one string.
    AffineTransform originalTransform = g.getTransform();
    g.translate(x, y);
    g.rotate(rotation);
    g.drawString(text, 0, 0);
    g.setTransform(originalTransform);
  }

  @Override
  public void drawStrings(String[] text, int x, int y) {
    FontMetrics fm = g.getFontMetrics();
    for (int i = 0; i < text.length; i++) {
      if (i == 0) {
        // With ascent 12, descent 3 and height 16, starting at y=0 the lines land at baselines 9,
        // 25 and 41.
        y += fm.getAscent() - fm.getDescent();
      } else {
        y += fm.getHeight();
      }
      drawString(text[i], x, y);
    }
  }

  @Override
  public void draw(ChartShape shape) {
    // Draws every shape getShape returns, so a quadratic curve also draws its extensions and an
    // unsupported shape yields a null that is skipped.
    for(Shape shapeCur: getShape(shape)) {
      if(shapeCur != null) {
        g.draw(shapeCur);
      }
    }
  }

  @Override
  public void fill(ChartShape chartShape) {
    // Only the first shape is filled, so curve extensions are never filled.
    Shape shape = getShape(chartShape).get(0);
    if (shape != null) {
      Area area = new Area(shape);
      area.intersect(clip);
      g.fill(area);
    }
  }

  public double getStringsWidth(String... text) {
    if (text == null || text.length == 0)
      return Double.NaN;
    final FontMetrics fm = g.getFontMetrics();
    // Width of the widest string, measured with the current font against this Graphics.
    return Arrays.stream(text)
        .mapToDouble(s -> fm.getStringBounds(s, g).getWidth())
        .max().getAsDouble();
  }

  public double getStringsHeight(String... text) {
    if (text == null || text.length == 0)
      return Double.NaN;
    FontMetrics fontMetrics = g.getFontMetrics();
    // Three lines with height 16 and descent 3 give 45: the last line's descent is left out.
    return text.length * fontMetrics.getHeight() - fontMetrics.getDescent();
  }

  @Override
  public void fillPolygon(int[] xs, int[] ys) {
    // Takes the point count from xs, so ys must be at least as long.
    Polygon poly = new Polygon(xs, ys, xs.length);
    Area area = new Area(poly);
    area.intersect(clip);
    g.fill(area);
  }

  public void fillOval(int x, int y, int width, int height) {
    g.fillOval(x, y, width, height);
  }

  @Override
  public void fillRect(int x, int y, int width, int height) {
    rectangle.setRect(x, y, width, height);
    if (clip.contains(rectangle)) {
      g.fillRect(x, y, width, height);
      return;
    }
    Area area = new Area(rectangle);
    area.intersect(clip);
    g.fill(area);
  }

  @Override
  public void fillRoundRect(int x, int y, int width, int height, int radius) {
    roundRectangle.setRoundRect(x, y, width, height, radius, radius);
    // Containment is checked on the integer bounding box of the rounded rectangle.
    if (clip.contains(roundRectangle.getBounds())) {
      g.fillRoundRect(x, y, width, height, radius, radius);
      return;
    }
    Area area = new Area(roundRectangle);
    area.intersect(clip);
    g.fill(area);
  }

  @Override
  public void dispose() {
    // Releases only the copy made in the constructor; the Graphics passed in stays usable.
    g.dispose();
  }

  public Image createImage(int width, int height) {
    return g.getDeviceConfiguration().createCompatibleImage(width, height, BufferedImage.TRANSLUCENT);
  }

  @Override
  public void drawImage(Image img, int x, int y) {
    g.drawImage(img, x, y, null);
  }

  /**
   * Intersects given line with this clip rectangle and draws part of the line that intersects with clip.
   * <p/>
   * Doesn't create {@link Area} objects.
   *
   * @param line - line to paint
   */
  public void paintLine(Line2D line) {
    // No part of the line lies in the clip rectangle, so nothing is drawn.
    if (!clipRectangle.intersectsLine(line)) {
      return;
    }
    Set<Point2D> intersectionPoints = collectIntersectionPoints(line);

    // The set holds distinct crossings: none means the line lies wholly inside, one means exactly
    // one endpoint is inside, two means it enters and leaves.
    switch (intersectionPoints.size()) {
      case 0:
        this.line.setLine(line);
        break;
      case 1:
        Point2D point = intersectionPoints.iterator().next();
        Point2D p1 = line.getP1();
        // Keeps the endpoint that lies inside the clip and replaces the other with the crossing.
        this.line.setLine(point, clip.contains(p1) ? p1 : line.getP2());
        break;
      case 2:
        Iterator<Point2D> it = intersectionPoints.iterator();
        Point2D _1 = it.next();
        Point2D _2 = it.next();
        this.line.setLine(_1, _2);
        break;
      default:
        throw new IllegalStateException("Cannot have more than 2 intersection points: " + clip + " with " + line);
    }
    g.draw(this.line);
  }

  private Set<Point2D> collectIntersectionPoints(Line2D line) {
    // A HashSet merges duplicate points, such as a line through a corner that both meeting edges
    // report.
    Set<Point2D> intersectionPoints = new HashSet<>(2);
    double x = clipRectangle.getX();
    double y = clipRectangle.getY();
    double width = clipRectangle.getWidth();
    double height = clipRectangle.getHeight();
    // Edges in order top, right, bottom, left; misses come back as null and are removed
    // afterwards.
    intersectionPoints.add(intesectionWithHorizontal(line, y, x, x + width));
    intersectionPoints.add(intersectionWithVertical(line, x + width, y, y + height));
    intersectionPoints.add(intesectionWithHorizontal(line, y + height, x + width, x));
    intersectionPoints.add(intersectionWithVertical(line, x, y + height, y));
    intersectionPoints.remove(null);
    return intersectionPoints;
  }

  public ChartCanvas create() {
    // Built from this canvas's copy, so the new canvas starts with its current transform, color,
    // stroke and font, and that font becomes its base font.
    return new SwingCanvas(g, width, height);
  }

  public ChartRectangle getStringBounds(String str, ChartFont chartFont) {
    final Font font = convertToFont(chartFont);
    // metrics for the requested font, measured against this canvas' graphics
    class ChartFontMetrics extends FontMetrics {
      private ChartFontMetrics(Font font) {
        super(font);
      }
    }
    // Measures through the requested font with this Graphics' rendering context; results are cast
    // to int, so a width of 37.6 becomes 37.
    FontMetrics fontMetrics = new ChartFontMetrics(font);
    Rectangle2D stringBounds = fontMetrics.getStringBounds(str, g);
    return new ChartRectangle((int) stringBounds.getX(), (int) stringBounds.getY(),
        (int) stringBounds.getWidth(), (int) stringBounds.getHeight());
  }

  public void setComposite(double opacity, double opacityCoeff) {
    // Opacity times a percentage coefficient, capped at 1: 80 and 50 give 0.4. Values below 0 are
    // not capped, and AlphaComposite rejects them.
    double updatedOpacity = Math.min(opacity * opacityCoeff / 100, 1);
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)updatedOpacity));
  }

  public void setPaint(Paint paint) {
    g.setPaint(paint);
  }

  private static List<Shape> getShape(ChartShape chartShape) {
    Shape shape = null;
    if (chartShape instanceof ChartArea) {
      ChartArea chartArea = (ChartArea) chartShape;
      // Both operands use only the first shape of their sub-shape; a sub-shape with none (a
      // non-rotate transformation, a wrapped non-AWT shape) counts as an empty area.
      Area firstArea = toArea(getShape(chartArea.getFirstArea()));
      Area secondArea = toArea(getShape(chartArea.getSecondArea()));
      // An operation not listed below leaves the first area unchanged.
      switch(chartArea.getOperation()) {
        case ADD:
          firstArea.add(secondArea);
          break;
        case INTERSECT:
          firstArea.intersect(secondArea);
          break;
        case SUBTRACT:
          firstArea.subtract(secondArea);
          break;
      }
      shape = firstArea;
    } else if(chartShape instanceof ChartLine) {
      ChartLine chartLine = (ChartLine) chartShape;
      shape = new Line2D.Double(chartLine.getX1(), chartLine.getY1(), chartLine.getX2(), chartLine.getY2());
    } else if(chartShape instanceof ChartPolygon){
      ChartPolygon polygon = (ChartPolygon) chartShape;
      shape = new Polygon(polygon.getXpoints(), polygon.getYpoints(), polygon.getNpoints());
    } else if(chartShape instanceof ChartEllipse) {
      ChartEllipse ellipse = (ChartEllipse) chartShape;
      shape = new Ellipse2D.Double(ellipse.getX(), ellipse.getY(), ellipse.getWidth(), ellipse.getHeight());
    } else if(chartShape instanceof ChartEllipseArc) {
      ChartEllipseArc ellipse = (ChartEllipseArc) chartShape;
      shape = new Arc2D.Double(ellipse.getX(), ellipse.getY(), ellipse.getWidth(), ellipse.getHeight(),
          ellipse.getStartAngle(), ellipse.getEndAngle(), Arc2D.OPEN);
    } else if (chartShape instanceof ChartRectangle) {
      ChartRectangle rectangle = (ChartRectangle) chartShape;
      shape = new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    } else if(chartShape instanceof ChartQuadCurve){
      List<Shape> shapes = new ArrayList<>();
      ChartQuadCurve curve = (ChartQuadCurve) chartShape;
      QuadCurve2D curve2D = new QuadCurve2D.Double();
      curve2D.setCurve(curve.getX1(), curve.getY1(), curve.getXCtrl(), curve.getYCtrl(),
          curve.getX2(), curve.getY2());
      shapes.add(curve2D);
      // Each requested extension is added after the curve itself, so the curve stays the first
      // element.
      if (curve.isExtendLeft()) {
        shapes.add(getCurveExtension(curve2D, true));
      }
      if (curve.isExtendRight()) {
        shapes.add(getCurveExtension(curve2D, false));
      }
      return shapes;
    } else if(chartShape instanceof ChartTransformation){
      ChartTransformation chartTransformation = (ChartTransformation) chartShape;
      Collection<Shape> origShapes = getShape(chartTransformation.getChartShape());
      List<Shape> shapes = new ArrayList<>();
      for(Shape origShape : origShapes) {
        Transformation transformation = chartTransformation.getTransformation();
        // Only ROTATE produces output; the rotation turns by theta around the anchor point.
        switch (transformation.getTransformationType()) {
          case ROTATE:
            RotateTransformation  rotate = (RotateTransformation) transformation;
            AffineTransform at = AffineTransform.getRotateInstance(rotate.getTheta(),
                    rotate.getAnchorx(), rotate.getAnchory());
            shapes.add(at.createTransformedShape(origShape));
            break;
        }
      }
      return shapes;
    } else {
      // Any other shape is used when it wraps an AWT Shape; otherwise the list holds a single
      // null.
      Object o = chartShape.getShape();
      if (o instanceof Shape)
        shape = (Shape) chartShape.getShape();
    }
    return Collections.singletonList(shape);
  }

  private static Area toArea(List<Shape> shapes) {
    // An empty list or a null first shape becomes an empty Area, so area operations still work.
    return shapes.isEmpty() || shapes.get(0) == null ? new Area() : new Area(shapes.get(0));
  }

  private static Path2D getCurveExtension(QuadCurve2D curve, boolean atStart) {
    Point2D a = new Point2D.Double(curve.getX1(), curve.getY1());
    Point2D b = new Point2D.Double(curve.getX2(), curve.getY2());

    Point2D cp = new Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
    if (atStart) {
      // The left tail begins at the curve's start point, the right tail at its end point.
      return extendedCurveLinesLeft(a, b, cp, -15.8, -0.05);
    }
    return extendedCurveLinesRight(a, b, cp, 1.05, 15);
  }

  /**
   * @param start - 1st point of bezier curve
   * @param end   - 2nd point of bezier curve
   * @param cp    - control point of bezier curve
   * @return Path 2D subtracted to control point to the end
   */
  public static Path2D extendedCurveLinesRight(Point2D start, Point2D end, Point2D cp, double fromT, double toT) {
    Path2D path = new Path2D.Double();
    // Starts at the end point and samples t upward from fromT in 0.05 steps; 1.05 to 15 gives
    // roughly 280 points.
    path.moveTo(end.getX(), end.getY());

    // the wider the bigger lines length and smaller each segment length
    double step = 0.05;
    for (double t = fromT; t <= toT; t += step) {
      double x = UIUtils.quadraticBezier(start.getX(), cp.getX(), end.getX(), t);
      double y = UIUtils.quadraticBezier(start.getY(), cp.getY(), end.getY(), t);
      path.lineTo(x, y);
    }

    return path;
  }

  /**
   * @return Path 2D subtracted to control point to the start
   */
  public static Path2D extendedCurveLinesLeft(Point2D start, Point2D end, Point2D cp, double fromT, double toT) {
        Path2D path = new Path2D.Double();
        // Starts at the start point and walks t downward from toT to fromT; -0.05 to -15.8 gives
        // roughly 316 points.
        path.moveTo(start.getX(), start.getY());
        double step = 0.05;
        // the narrower the bigger lines length and smaller each segment length
        for (double t = toT; t >= fromT; t -= step) {
          double x = UIUtils.quadraticBezier(start.getX(), cp.getX(), end.getX(), t);
          double y = UIUtils.quadraticBezier(start.getY(), cp.getY(), end.getY(), t);
          path.lineTo(x, y);
        }
    return path;
  }
}
