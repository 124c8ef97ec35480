/*
 * Draws chart primitives onto a private copy of a Swing Graphics2D, with antialiasing turned on.
 * The constructor records the starting font and a clip region one pixel wider than the canvas on
 * every side. Line, rectangle and fill calls first test whether their bounds fit in that region;
 * if so they go straight to Graphics2D. Otherwise lines are cut at the clip rectangle's edges by
 * the intersection helpers, and fills are intersected with the clip Area. Chart shapes become AWT
 * shapes through the recursive getShape, and several Line2D and Rectangle2D fields are reused as
 * scratch objects between calls.
 */
package com.fenvetro.dxchartpro.swing.tools;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartArea;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.core.ChartTransformation;
import com.fenvetro.dxchartpro.core.affine.RotateTransformation;
import com.fenvetro.dxchartpro.core.affine.Transformation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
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
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SwingCanvas implements ChartCanvas {

    /**
     * A copy made by g.create(), so dispose releases only this copy and state changes here do not
     * reach the caller's Graphics.
     */
    private final Graphics2D g;

    /**
     * Font of the given Graphics at construction. adjustFont, getFont and convertToFont start from
     * it, and setFont never changes it.
     */
    private final Font font;

    private final int width;

    private final int height;

    /**
     * Same region as clipRectangle, held as an Area for containment tests and for intersecting
     * filled shapes.
     */
    private final Area clip;

    /**
     * Scratch segment shared by drawLine and paintLine; paintLine overwrites it with the clipped
     * segment before drawing.
     */
    private final Line2D line = new Line2D.Double();

    private final Rectangle2D rectangle = new Rectangle2D.Double();

    private final RoundRectangle2D roundRectangle = new RoundRectangle2D.Double();

    /**
     * Spans -1 to width+1 and -1 to height+1, so a line along x = 0 or x = width still counts as
     * inside.
     */
    private final Rectangle clipRectangle;

    /**
     * One array shared by every SOLID stroke; callers of createDash must not modify what they get
     * back.
     */
    private static final float[] SOLID_DASH = { 1 };

    public SwingCanvas(Graphics g, int width, int height) {
        this.width = width;
        this.height = height;
        this.g = (Graphics2D) g.create();
        this.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        this.font = g.getFont();
        clipRectangle = new Rectangle(-1, -1, width + 2, height + 2);
        this.clip = new Area(clipRectangle);
    }

    public static Stroke getStroke(LineStroke lineStyle, int width) {
        float[] dash = createDash(lineStyle, width);
        return ChartSwingUtilities.createStroke(width, dash);
    }

    /**
     * The pattern scales with stroke width through unit = 5 * width. For width 2, unit is 10:
     * DOTDASHED gives {20, 10, 1, 10}, DOTTED {1, 10}, SHORTDASHED {10, 10} and LONGDASHED {40,
     * 10}. Any other style throws.
     */
    public static float[] createDash(LineStroke lineStyle, int width) {
        float[] dash;
        int unit = 5 * width;
        switch (lineStyle) {
        case SOLID:
            dash = SOLID_DASH;
            break;
        case DOTDASHED:
            dash = new float[]{2 * unit, unit, 1, unit};
            break;
        case DOTTED:
            dash = new float[]{1, unit};
            break;
        case SHORTDASHED:
            dash = new float[]{unit, unit};
            break;
        case LONGDASHED:
            dash = new float[]{4 * unit, unit};
            break;
        default:
            throw new IllegalArgumentException("Unknown plot line style " + lineStyle);
        }
        return dash;
    }

    /**
     * Solves the two-line determinant formula with x3 = x4 = x. The denominator is zero when the
     * segment is itself vertical or y3 equals y4. The sign-product tests accept the point only if
     * it lies within the segment and between y3 and y4. Example: segment (0,0)-(10,10), x = 5, y3
     * = 0, y4 = 10 gives d = 100, y = 500 / 100 = 5, returning (5,5).
     */
    private static Point2D intersectionWithVertical(Line2D line, double x, double y3, double y4) {
        double x1 = line.getX1();
        double x2 = line.getX2();
        double y1 = line.getY1();
        double y2 = line.getY2();

        double d = (x1 - x2) * (y3 - y4);
        if (d == 0)
            return null; // lines are parallel or coincide
        double y = ((y3 - y4) * (x1 * y2 - y1 * x2) - (y1 - y2) * x * (y4 - y3)) / d;

        if ((x - x1) * (x - x2) <= 0 && (y - y1) * (y - y2) <= 0 && (y - y3) * (y - y4) <= 0)
            return new Point2D.Double(x, y);
        return null; // intersection point is not inside given segments
    }

    /**
     * The horizontal case of the same formula, with y3 = y4 = y and the x range x3..x4. The
     * denominator vanishes for a horizontal segment or when x3 equals x4.
     */
    private static Point2D intesectionWithHorizontal(Line2D line, double y, double x3, double x4) {
        double x1 = line.getX1();
        double x2 = line.getX2();
        double y1 = line.getY1();
        double y2 = line.getY2();

        double d = -(y1 - y2) * (x3 - x4);
        if (d == 0)
            return null; // lines are parallel or coincide
        double x = ((x3 - x4) * (x1 * y2 - y1 * x2) - (x1 - x2) * y * (x3 - x4)) / d;

        if ((x - x1) * (x - x2) <= 0 && (y - y1) * (y - y2) <= 0 && (x - x3) * (x - x4) <= 0)
            return new Point2D.Double(x, y);
        return null; // intersection point is not inside given segments
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setColor(ChartColor c) {
        g.setColor(c.toColor());
    }

    /**
     * Keeps the RGB of the chart color but replaces its alpha. Color rejects alpha values outside
     * 0..255 with IllegalArgumentException.
     */
    public void setColor(ChartColor c, int alpha) {
        Color original = c.toColor();
        g.setColor(new Color(original.getRed(), original.getGreen(), original.getBlue(), alpha));
    }

    /**
     * The color's own alpha is used only for CUSTOM colors; every other type is drawn as toColor
     * returns it.
     */
    public void setColor(ChartColor c, boolean considerAlpha) {
        if (considerAlpha && c.getColorType() == ColorType.CUSTOM) {
            setColor(c, c.getAlpha());
        } else {
            setColor(c);
        }
    }

    public void setFont(ChartFont chartFont) {
        Font newFont = convertToFont(chartFont);
        g.setFont(newFont);
    }

    /**
     * A SwingFont passes its font through unchanged. Any other ChartFont gets the base font's
     * family, with its own style mapped and its size.
     */
    private Font convertToFont(ChartFont chartFont) {
        Font newFont;
        if (chartFont instanceof SwingFont) {
            newFont = ((SwingFont) chartFont).getFont();
        } else {
            newFont = new Font(font.getName(), SwingFont.getFontStyle(chartFont.getStyle()), chartFont.getSize());
        }
        return newFont;
    }

    public void setStroke(LineStroke style, int width) {
        g.setStroke(getStroke(style, width));
    }

    /**
     * Dash and gap lengths are in pixels. Round caps extend each dash by half the width at both
     * ends, so the visible gaps are shorter than space.
     */
    public void setStroke(int width, int dash, int space) {
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
            1.0f, new float[]{dash, space}, 0));
    }

    public void rotate(double angle, double x, double y) {
        g.rotate(angle, x, y);
    }

    /**
     * Derives from the base font rather than the current one, so repeated adjustments do not
     * accumulate.
     */
    public void adjustFont(int fontSizeAdjustment, Set<ChartFontStyle> fontStyles) {
        g.setFont(ChartSwingUtilities.deriveFont(font, fontSizeAdjustment, fontStyles));
    }

    /**
     * Returns the base font, even after setFont has changed the font used for drawing.
     */
    public SwingFont getFont() {
        return new SwingFont(font);
    }

    public FontMetrics getFontMetrics() {
        return g.getFontMetrics();
    }

    /**
     * The fast path applies when the segment's bounding box lies inside the clip. Otherwise
     * paintLine draws only the part inside.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        line.setLine(x1, y1, x2, y2);
        if (clip.contains(line.getBounds())) {
            g.drawLine(x1, y1, x2, y2);
        } else {
            paintLine(line);
        }
    }

    /**
     * A partly outside rectangle is drawn as four separate edges, each clipped by drawLine.
     */
    public void drawRect(int x1, int y1, int width, int height) {
        rectangle.setRect(x1, y1, width, height);
        if (clip.contains(rectangle)) {
            g.drawRect(x1, y1, width, height);
        } else {
            int x2 = x1 + width;
            int y2 = y1 + height;
            drawLine(x1, y1, x2, y1);
            drawLine(x2, y1, x2, y2);
            drawLine(x2, y2, x1, y2);
            drawLine(x1, y2, x1, y1);
        }
    }

    /**
     * Outside the clip, the rounded corners are lost and the shape falls back to a clipped square
     * rectangle.
     */
    public void drawRoundRect(int x, int y, int width, int height, int radius) {
        rectangle.setRect(x, y, width, height);
        if (clip.contains(rectangle)) {
            g.drawRoundRect(x, y, width, height, radius, radius);
        } else {
            drawRect(x, y, width, height);
        }
    }

    /**
     * Ovals skip the clip test and go straight to Graphics2D, as fillOval does.
     */
    public void drawOval(int x, int y, int width, int height) {
        g.drawOval(x, y, width, height);
    }

    public void drawString(String text, int x, int y) {
        g.drawString(text, x, y);
    }

    /**
     * The rotation is in radians about (x, y). The saved transform is restored so the rotation
     * does not leak into later drawing.
     */
    public void drawString(String text, int x, int y, double rotation) {
        AffineTransform originalTransform = g.getTransform();
        g.translate(x, y);
        g.rotate(rotation);
        g.drawString(text, 0, 0);
        g.setTransform(originalTransform);
    }

    /**
     * The first baseline sits at y + ascent - descent, and each following line adds the font
     * height. With ascent 12, descent 3, height 17 and y = 100, the baselines are 109, then 126.
     */
    public void drawStrings(String[] text, int x, int y) {
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < text.length; i++) {
            if (i == 0) {
                y += fm.getAscent() - fm.getDescent();
            } else {
                y += fm.getHeight();
            }
            drawString(text[i], x, y);
        }
    }

    public void draw(ChartShape shape) {
        Shape s = getShape(shape);
        if (s != null) {
            g.draw(s);
        }
    }

    /**
     * Fills are always intersected with the clip, with no fast path.
     */
    public void fill(ChartShape chartShape) {
        Shape shape = getShape(chartShape);
        if (shape != null) {
            Area area = new Area(shape);
            area.intersect(clip);
            g.fill(area);
        }
    }

    /**
     * Gives the widest string in the current font, or NaN for null or empty input.
     */
    public double getStringsWidth(String... text) {
        if (text == null || text.length == 0) {
            return Double.NaN;
        }
        FontMetrics fm = g.getFontMetrics();
        return Arrays.stream(text).mapToDouble(s -> fm.getStringBounds(s, g).getWidth()).max().getAsDouble();
    }

    /**
     * Sums one font height per string, then subtracts a single descent. Three strings with height
     * 17 and descent 3 give 48.
     */
    public double getStringsHeight(String... text) {
        if (text == null || text.length == 0) {
            return Double.NaN;
        }
        return Arrays.stream(text).mapToDouble(s -> g.getFontMetrics().getHeight()).sum() - g.getFontMetrics().getDescent();
    }

    /**
     * Uses xs.length as the point count, so ys must be at least as long as xs.
     */
    public void fillPolygon(int[] xs, int[] ys) {
        Area area = new Area(new Polygon(xs, ys, xs.length));
        area.intersect(clip);
        g.fill(area);
    }

    public void fillOval(int x, int y, int width, int height) {
        g.fillOval(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        rectangle.setRect(x, y, width, height);
        if (clip.contains(rectangle)) {
            g.fillRect(x, y, width, height);
        } else {
            Area area = new Area(rectangle);
            area.intersect(clip);
            g.fill(area);
        }
    }

    /**
     * Containment is tested on the bounding box, which is stricter than the rounded outline
     * itself.
     */
    public void fillRoundRect(int x, int y, int width, int height, int radius) {
        roundRectangle.setRoundRect(x, y, width, height, radius, radius);
        if (clip.contains(roundRectangle.getBounds())) {
            g.fillRoundRect(x, y, width, height, radius, radius);
        } else {
            Area area = new Area(roundRectangle);
            area.intersect(clip);
            g.fill(area);
        }
    }

    public void dispose() {
        g.dispose();
    }

    /**
     * A translucent image compatible with this graphics device.
     */
    public Image createImage(int width, int height) {
        return g.getDeviceConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }

    public void drawImage(Image img, int x, int y) {
        g.drawImage(img, x, y, null);
    }

    /**
     * Segments that miss the clip rectangle are dropped. With zero edge crossings the whole
     * segment lies inside. With one crossing it runs from that point to whichever endpoint is
     * inside the clip. With two crossings it runs between them. Example, width 100:
     * (50,50)-(200,50) crosses the right edge at (101,50), so (101,50)-(50,50) is drawn.
     */
    public void paintLine(Line2D line) {
        if (!clipRectangle.intersectsLine(line)) {
            return;
        }
        Set<Point2D> intersectionPoints = collectIntersectionPoints(line);
        switch (intersectionPoints.size()) {
        case 0:
            this.line.setLine(line);
            break;
        case 1:
            Point2D point = intersectionPoints.iterator().next();
            Point2D p1 = line.getP1();
            // Both arguments are evaluated before setLine runs, so line.getP2() still reads the
            // old end even when line is this.line.
            this.line.setLine(point, clip.contains(p1) ? p1 : line.getP2());
            break;
        case 2:
            Iterator<Point2D> it = intersectionPoints.iterator();
            Point2D firstPoint = it.next();
            Point2D secondPoint = it.next();
            this.line.setLine(firstPoint, secondPoint);
            break;
        default:
            throw new IllegalStateException("Cannot have more than 2 intersection points: " + clip + " with " + line);
        }
        g.draw(this.line);
    }

    /**
     * Tests the top, right, bottom and left edges in turn. The set merges duplicates, such as one
     * point found on two edges at a corner, and remove(null) drops the edges that were missed.
     */
    private Set<Point2D> collectIntersectionPoints(Line2D line) {
        Set<Point2D> intersectionPoints = new HashSet<>(2);
        double x = clipRectangle.getX();
        double y = clipRectangle.getY();
        double width = clipRectangle.getWidth();
        double height = clipRectangle.getHeight();
        intersectionPoints.add(intesectionWithHorizontal(line, y, x, x + width));
        intersectionPoints.add(intersectionWithVertical(line, x + width, y, y + height));
        intersectionPoints.add(intesectionWithHorizontal(line, y + height, x + width, x));
        intersectionPoints.add(intersectionWithVertical(line, x, y + height, y));
        intersectionPoints.remove(null);
        return intersectionPoints;
    }

    /**
     * The new canvas copies the current graphics state, and its base font is g's current font
     * rather than this canvas's base font.
     */
    public ChartCanvas create() {
        return new SwingCanvas(g, width, height);
    }

    /**
     * A local subclass is needed because the FontMetrics constructor is protected. Bounds are
     * measured with g's rendering context and truncated to int.
     */
    public ChartRectangle getStringBounds(String text, ChartFont chartFont) {
        Font font = convertToFont(chartFont);
        class ChartFontMetrics extends FontMetrics {
            private ChartFontMetrics(Font font) {
                super(font);
            }
        }
        FontMetrics fontMetrics = new ChartFontMetrics(font);
        Rectangle2D stringBounds = fontMetrics.getStringBounds(text, g);
        return new ChartRectangle((int) stringBounds.getX(), (int) stringBounds.getY(), (int) stringBounds.getWidth(), (int) stringBounds.getHeight());
    }

    /**
     * Opacity is scaled by a percentage coefficient and capped at 1; for example, 0.8 with 50
     * gives 0.4. AlphaComposite rejects results outside 0..1.
     */
    public void setComposite(double opacity, double opacityCoeff) {
        double updatedOpacity = Math.min(opacity * opacityCoeff / 100.0, 1);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) updatedOpacity));
    }

    public void setPaint(Paint paint) {
        g.setPaint(paint);
    }

    /**
     * Recurses into composite and transformed shapes. A null part of a ChartArea becomes an empty
     * Area, and an operation not listed leaves the first area unchanged. Only ROTATE
     * transformations produce a shape; any other type returns null, so draw and fill skip it. The
     * last branch accepts any ChartShape whose getShape already returns an AWT Shape.
     */
    private static Shape getShape(ChartShape chartShape) {
        Shape shape = null;
        if (chartShape instanceof ChartArea) {
            ChartArea chartArea = (ChartArea) chartShape;
            Shape firstShape = getShape(chartArea.getFirstArea());
            Shape secondShape = getShape(chartArea.getSecondArea());
            Area firstArea = firstShape == null ? new Area() : new Area(firstShape);
            Area secondArea = secondShape == null ? new Area() : new Area(secondShape);
            switch (chartArea.getOperation()) {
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
        } else if (chartShape instanceof ChartLine) {
            ChartLine chartLine = (ChartLine) chartShape;
            shape = new Line2D.Double(chartLine.getX1(), chartLine.getY1(), chartLine.getX2(), chartLine.getY2());
        } else if (chartShape instanceof ChartPolygon) {
            ChartPolygon polygon = (ChartPolygon) chartShape;
            shape = new Polygon(polygon.getXpoints(), polygon.getYpoints(), polygon.getNpoints());
        } else if (chartShape instanceof ChartEllipse) {
            ChartEllipse ellipse = (ChartEllipse) chartShape;
            shape = new Ellipse2D.Double(ellipse.getX(), ellipse.getY(), ellipse.getWidth(), ellipse.getHeight());
        } else if (chartShape instanceof ChartRectangle) {
            ChartRectangle rectangle = (ChartRectangle) chartShape;
            shape = new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        } else if (chartShape instanceof ChartTransformation) {
            ChartTransformation chartTransformation = (ChartTransformation) chartShape;
            Shape origShape = getShape(chartTransformation.getChartShape());
            Transformation transformation = chartTransformation.getTransformation();
            switch (transformation.getTransformationType()) {
            case ROTATE:
                RotateTransformation rotate = (RotateTransformation) transformation;
                AffineTransform at = AffineTransform.getRotateInstance(rotate.getTheta(), rotate.getAnchorx(), rotate.getAnchory());
                shape = new Area(at.createTransformedShape(origShape));
                break;
            }
        } else if (chartShape.getShape() instanceof Shape) {
            shape = (Shape) chartShape.getShape();
        }
        return shape;
    }
}
