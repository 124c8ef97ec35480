/*
 * Adapts the chart library's drawing calls to Java2D by forwarding them to a private copy of the
 * given Graphics2D, with antialiasing switched on. Lines, rectangles and fills are checked against
 * a clip area one pixel larger than the canvas on every side. Geometry that fits is drawn
 * directly. Lines that reach past the clip are cut where they cross the clip rectangle's edges,
 * and fills are intersected with an Area. Chart shapes, including boolean combinations and
 * rotations, become AWT shapes through one recursive converter. The scratch line and rectangle
 * fields are overwritten by each call that uses them.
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
     * Shared by every SOLID stroke: createDash returns this same array rather than a new one.
     */
    private static final float[] SOLID_DASH = new float[] {1f};
    /**
     * Private copy made in the constructor, so color, stroke, font and transform changes stay off
     * the caller's Graphics; dispose releases this copy.
     */
    private final Graphics2D g;
    /**
     * Base font read once at construction; adjustFont, getFont and the fallback in convertToFont
     * all start from it, not from the font most recently set.
     */
    private final Font font;
    private final int width;
    private final int height;
    /**
     * Area form of clipRectangle, used both for containment tests and to trim fills.
     */
    private final Area clip;
    /**
     * Scratch geometry overwritten by each draw or fill call that needs it, so those calls avoid
     * allocating fresh shapes.
     */
    private final Line2D line = new Line2D.Double();
    private final Rectangle2D rectangle = new Rectangle2D.Double();
    private final RoundRectangle2D roundRectangle = new RoundRectangle2D.Double();
    /**
     * Canvas bounds grown by one pixel on every side, e.g. a 100x50 canvas gives x=-1, y=-1, width
     * 102, height 52.
     */
    private final Rectangle clipRectangle;

    /**
     * Creates a chart canvas based on a swing graphics with a given size.
     * @param g class in java build on top of awt that is a base for drawing components on Graphic2D.
     * @param width the width of the canvas.
     * @param height the height of the canvas.
     **/
    public SwingCanvas(Graphics g, int width, int height) {
        this.width = width;
        this.height = height;
        this.g = (Graphics2D) g.create();
        this.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        this.font = g.getFont();
        clipRectangle = new Rectangle(-1, -1, width + 2, height + 2);
        clip = new Area(clipRectangle);
    }

    /**
     * Combines the given width with the dash pattern from createDash.
     */
    public static Stroke getStroke(LineStroke lineStyle, int width) {
        float[] dash = createDash(lineStyle, width);
        return ChartSwingUtilities.createStroke(width, dash);
    }

    /**
     * Dash and gap lengths scale with the width through i = 5 * width; for width 2, i is 10,
     * giving DOTDASHED {20, 10, 1, 10}, DOTTED {1, 10}, SHORTDASHED {10, 10} and LONGDASHED {40,
     * 10}. Any other style throws IllegalArgumentException.
     */
    public static float[] createDash(LineStroke lineStyle, int width) {
        int i = 5 * width;
        float[] dash;

        switch (lineStyle) {
        case SOLID:
            dash = SOLID_DASH;
            break;
        case DOTDASHED:
            dash = new float[] {2 * i, i, 1, i};
            break;
        case DOTTED:
            dash = new float[] {1, i};
            break;
        case SHORTDASHED:
            dash = new float[] {i, i};
            break;
        case LONGDASHED:
            dash = new float[] {4 * i, i};
            break;
        default:
            throw new IllegalArgumentException("Unknown plot line style " + lineStyle);
        }
        return dash;
    }

    /**
     * Finds where the segment meets the vertical edge at x running from y3 to y4, using the
     * two-line intersection formula with both edge x values equal to x. Returns null when d is
     * zero, meaning the segment is vertical or the edge has no length. It also returns null when
     * the point falls outside the segment or the edge; each (a - b1) * (a - b2) <= 0 test accepts
     * a value lying between two bounds, inclusive. Example: segment (0,5)-(10,5) against x=4 from
     * 0 to 10 gives d=100 and the point (4,5).
     */
    private static Point2D intersectionWithVertical(Line2D line, double x, double y3, double y4) {
        double x1 = line.getX1();
        double x2 = line.getX2();
        double y1 = line.getY1();
        double y2 = line.getY2();
        double d = (x1 - x2) * (y3 - y4);
        if (d == 0) {
            return null;
        }
        double y = ((y3 - y4) * (x1 * y2 - y1 * x2) - (y1 - y2) * x * (y4 - y3)) / d;

        if ((x - x1) * (x - x2) <= 0 && (y - y1) * (y - y2) <= 0 && (y - y3) * (y - y4) <= 0) {
            return new Point2D.Double(x, y);
        } else {
            return null;
        }
    }

    /**
     * Horizontal counterpart of intersectionWithVertical: the edge runs along y from x3 to x4, and
     * d is zero for a horizontal segment or a zero-length edge. In those cases, or when the point
     * lies outside either span, the result is null.
     */
    private static Point2D intesectionWithHorizontal(Line2D line, double y, double x3, double x4) {
        double x1 = line.getX1();
        double x2 = line.getX2();
        double y1 = line.getY1();
        double y2 = line.getY2();

        double d = -(y1 - y2) * (x3 - x4);
        if (d == 0) {
            return null;
        }
        double x = ((x3 - x4) * (x1 * y2 - y1 * x2) - (x1 - x2) * y * (x3 - x4)) / d;
        if ((x - x1) * (x - x2) <= 0 && (y - y1) * (y - y2) <= 0 && (x - x3) * (x - x4) <= 0) {
            return new Point2D.Double(x, y);
        } else {
            return null;
        }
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

    /**
     * Keeps the RGB of c but replaces its alpha; Color accepts alpha only in 0..255 and throws
     * IllegalArgumentException otherwise.
     */
    @Override
    public void setColor(ChartColor c, int alpha) {
        Color original = c.toColor();
        g.setColor(new Color(original.getRed(), original.getGreen(), original.getBlue(), alpha));
    }

    /**
     * Only CUSTOM colors pass their own alpha to the graphics. Other types, or considerAlpha
     * false, go through setColor(c) with whatever alpha toColor yields.
     */
    public void setColor(ChartColor c, boolean considerAlpha) {
        if (considerAlpha && c.getColorType() == ColorType.CUSTOM) {
            setColor(c, c.getAlpha());
        } else {
            setColor(c);
        }
    }

    @Override
    public void setFont(ChartFont chartFont) {
        Font newFont = convertToFont(chartFont);
        g.setFont(newFont);
    }

    /**
     * A SwingFont hands over its wrapped AWT font unchanged. Any other ChartFont becomes a new
     * Font with the base font's family name and the given style and size.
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

    @Override
    public void setStroke(LineStroke style, int width) {
        g.setStroke(getStroke(style, width));
    }

    /**
     * Sets stroke for g2
     * @param width - width of line
     * @param dash - length of dash
     * @param gap - length of gap
     */
    public void setStroke(int width, int dash, int gap) {
        // Round caps and joins with a two-entry pattern, so setStroke(2, 4, 6) draws 4-unit dashes
        // separated by 6-unit gaps, starting at phase 0.
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {dash, gap}, 0));
    }

    /**
     * The rotation stays on the graphics and affects every later call on this canvas until
     * reversed.
     */
    @Override
    public void rotate(double angle, double x, double y) {
        g.rotate(angle, x, y);
    }

    /**
     * Derives from the base font captured at construction, not from the current font, so earlier
     * setFont calls do not feed into the result.
     */
    @Override
    public void adjustFont(int fontSizeAdjustment, Set<ChartFontStyle> fontStyles) {
        g.setFont(ChartSwingUtilities.deriveFont(font, fontSizeAdjustment, fontStyles));
    }

    /**
     * Reports the base font, not the one most recently set on the graphics.
     */
    @Override
    public SwingFont getFont() {
        return new SwingFont(font);
    }

    public FontMetrics getFontMetrics() {
        return g.getFontMetrics();
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        line.setLine(x1, y1, x2, y2);
        // A line whose bounding box lies inside the clip is drawn as given. Any other line goes to
        // paintLine, which cuts it to the clip rectangle first.
        if (clip.contains(line.getBounds())) {
            g.drawLine(x1, y1, x2, y2);
        } else {
            // try to optimize.
            paintLine(line);
        }
    }

    @Override
    public void drawRect(int x1, int y1, int width, int height) {
        rectangle.setRect(x1, y1, width, height);
        // A rectangle reaching past the clip is drawn as four sides, each cut separately by
        // drawLine.
        if (clip.contains(rectangle)) {
            g.drawRect(x1, y1, width, height);
        } else {
            // try to optimize.
            int x2 = x1 + width;
            int y2 = y1 + height;
            drawLine(x1, y1, x2, y1);
            drawLine(x2, y1, x2, y2);
            drawLine(x2, y2, x1, y2);
            drawLine(x1, y2, x1, y1);
        }
    }

    public void drawRoundRect(int x, int y, int width, int height, int radius) {
        rectangle.setRect(x, y, width, height);
        // Outside the clip the corners are not rounded: drawing falls back to drawRect with square
        // corners.
        if (clip.contains(rectangle)) {
            g.drawRoundRect(x, y, width, height, radius, radius);
        } else {
            // try to optimize.
            drawRect(x, y, width, height);
        }
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        // Unlike drawLine and drawRect, ovals go straight to the graphics with no clip check.
        g.drawOval(x, y, width, height);
    }

    /**
     * Draws a text at a given coordinate.
     * @param text the text to be drawn.
     * @param x the x coordinate of the text.
     * @param y the y coordinate of the text.
     */
    @Override
    public void drawString(String text, int x, int y) {
        g.drawString(text, x, y);
    }

    /**
     * Translates to (x, y) and rotates there, so the text turns about the start of its baseline.
     * Restoring the saved transform keeps later drawing unrotated.
     */
    public void drawString(String text, int x, int y, double rotation) {
        AffineTransform originalTransform = g.getTransform();
        g.translate(x, y);
        g.rotate(rotation);
        g.drawString(text, 0, 0);
        g.setTransform(originalTransform);
    }

    /**
     * Draws a text at a given coordinate.
     * @param text array of strings to be drawn.
     * @param x the x coordinate of the text.
     * @param y the y coordinate of the text.
     */
    @Override
    public void drawStrings(String[] text, int x, int y) {
        FontMetrics fm = g.getFontMetrics();
        // y moves before each string is drawn: the first string by ascent minus descent, later
        // strings by the full line height. Example: ascent 12, descent 3, height 16 and y 100 put
        // the baselines at 109 and 125.
        for (int i = 0; i < text.length; i++) {
            if (i == 0) {
                y += fm.getAscent() - fm.getDescent();
            } else {
                y += fm.getHeight();
            }
            drawString(text[i], x, y);
        }
    }

    @Override
    public void draw(ChartShape shape) {
        // Shapes the converter cannot map come back null and are skipped; outlines drawn here are
        // not cut to the clip.
        Shape s = getShape(shape);
        if (s != null) {
            g.draw(s);
        }
    }

    @Override
    public void fill(ChartShape chartShape) {
        Shape shape = getShape(chartShape);
        if (shape != null) {
            // The fill is limited to the clip by intersecting an Area built from the shape.
            Area area = new Area(shape);
            area.intersect(clip);
            g.fill(area);
        }
    }

    /**
     * Recursive converter. ChartArea combines its two converted parts, treating a missing part as
     * an empty Area; an unknown operation leaves the first part unchanged. ChartTransformation
     * supports only ROTATE about its anchor and yields null for other types. Any other kind is
     * used only if its getShape() value is an AWT Shape; otherwise the result is null.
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
            default:
                break;
            }
            shape = firstArea;
        } else if (chartShape instanceof ChartLine) {
            ChartLine chartLine = (ChartLine) (chartShape);
            shape = new Line2D.Double(chartLine.getX1(), chartLine.getY1(), chartLine.getX2(), chartLine.getY2());
        } else if (chartShape instanceof ChartPolygon) {
            ChartPolygon polygon = (ChartPolygon) chartShape;
            shape = new Polygon(polygon.getXpoints(), polygon.getYpoints(), polygon.getNpoints());
        } else if (chartShape instanceof ChartEllipse) {
            ChartEllipse ellipse = (ChartEllipse) chartShape;
            shape = new Ellipse2D.Double(ellipse.getX(), ellipse.getY(), ellipse.getWidth(), ellipse.getHeight());
        } else if (chartShape instanceof ChartRectangle) {
            ChartRectangle rectangle = (ChartRectangle) chartShape;
            shape = new Rectangle2D.Double(rectangle.getX(), rectangle.getY(),
                rectangle.getWidth(), rectangle.getHeight());
        } else if (chartShape instanceof ChartTransformation) {
            ChartTransformation chartTransformation = (ChartTransformation) chartShape;
            Shape origShape = getShape(chartTransformation.getChartShape());

            Transformation transformation = chartTransformation.getTransformation();
            switch (transformation.getTransformationType()) {
            case ROTATE:
                RotateTransformation rotate = (RotateTransformation) transformation;
                AffineTransform at = AffineTransform.getRotateInstance(rotate.getTheta(), rotate.getAnchorx(),
                    rotate.getAnchory());
                shape = new Area(at.createTransformedShape(origShape));
                break;
            default:
                break;
            }
        } else {
            Object o = chartShape.getShape();
            if (o instanceof Shape) {
                shape = (Shape) chartShape.getShape();
            }
        }
        return shape;
    }

    /**
     * Returns the width of the widest string under the current font, or NaN when no strings are
     * given.
     */
    @Override
    public double getStringsWidth(String... text) {
        if (text == null || text.length == 0) {
            return Double.NaN;
        }
        FontMetrics fm = g.getFontMetrics();
        return Arrays.stream(text).mapToDouble(s -> fm.getStringBounds(s, g).getWidth()).max().getAsDouble();
    }

    /**
     * Adds one font height per string and subtracts one descent, so three strings with height 16
     * and descent 3 give 45. Returns NaN for null or no strings.
     */
    public double getStringsHeight(String... text) {
        if (text == null || text.length == 0) {
            return Double.NaN;
        }
        return Arrays.stream(text).mapToDouble(s -> g.getFontMetrics().getHeight()).sum() - g.getFontMetrics().getDescent();
    }

    @Override
    public void fillPolygon(int[] xs, int[] ys) {
        // The point count comes from xs.length, so ys must be at least as long; the polygon is cut
        // to the clip before filling.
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
        } else {
            // try to optimize.
            // use area only if it is absolutely necessary.
            Area area = new Area(rectangle);
            area.intersect(clip);
            g.fill(area);
        }
    }

    public void fillRoundRect(int x, int y, int width, int height, int radius) {
        roundRectangle.setRoundRect(x, y, width, height, radius, radius);
        // Containment is tested on the rounded rectangle's bounding box. Outside it, the rounded
        // shape itself is intersected with the clip, so the corners keep their rounding.
        if (clip.contains(roundRectangle.getBounds())) {
            g.fillRoundRect(x, y, width, height, radius, radius);
        } else {
            Area area = new Area(roundRectangle);
            area.intersect(clip);
            g.fill(area);
        }
    }

    @Override
    public void dispose() {
        // Releases only the internal copy; the Graphics passed to the constructor stays with its
        // owner.
        g.dispose();
    }

    public Image createImage(int width, int height) {
        // Translucent image compatible with the device this canvas draws to, sized independently
        // of the canvas.
        return g.getDeviceConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }

    public void drawImage(Image img, int x, int y) {
        g.drawImage(img, x, y, null);
    }

    /**
     * Cuts a segment to clipRectangle by counting its distinct crossings with the rectangle's
     * edges. With none it is drawn whole. With one, it runs from the crossing to the endpoint
     * inside the clip. With two, it is drawn between the crossings. A segment that misses the
     * rectangle draws nothing.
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
            Point2D p = intersectionPoints.iterator().next();
            Point2D p1 = line.getP1();
            // Both arguments are evaluated before setLine runs, which matters because line is
            // this.line itself when the call comes from drawLine.
            this.line.setLine(p, clip.contains(p1) ? p1 : line.getP2());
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

    /**
     * Tests the top, right, bottom and left edges in turn. The set merges equal points, such as a
     * crossing exactly at a corner that two edges report. Edges without a crossing add null, which
     * is removed at the end.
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

    public ChartCanvas create() {
        // Builds on a further copy of this canvas's graphics, so the new canvas starts with the
        // current transform, color and stroke, and takes the currently set font as its base font.
        return new SwingCanvas(g, width, height);
    }

    public ChartRectangle getStringBounds(String str, ChartFont chartFont) {
        Font font = convertToFont(chartFont);

        // FontMetrics has a protected constructor, so a local subclass supplies metrics for any
        // font without touching the graphics' current font.
        class ChartFontMetrics extends FontMetrics {
            private ChartFontMetrics(Font font) {
                super(font);
            }
        }

        FontMetrics fontMetrics = new ChartFontMetrics(font);
        Rectangle2D stringBounds = fontMetrics.getStringBounds(str, g);
        // The casts truncate toward zero: a y of -11.7 becomes -11, and width and height lose
        // their fractions.
        return new ChartRectangle((int) stringBounds.getX(), (int) stringBounds.getY(), (int) stringBounds.getWidth(),
            (int) stringBounds.getHeight());
    }

    public void setComposite(double opacity, double opacityCoeff) {
        // Multiplies the opacity by a percentage coefficient and caps the result at 1, so opacity
        // 0.8 with coefficient 50 gives 0.4. AlphaComposite throws IllegalArgumentException for a
        // value below 0.
        double updatedOpacity = Math.min((opacity * opacityCoeff) / 100, 1);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) updatedOpacity));
    }

    public void setPaint(Paint paint) {
        g.setPaint(paint);
    }
}
