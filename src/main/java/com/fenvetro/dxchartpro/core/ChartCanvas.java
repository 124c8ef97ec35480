/*
 * Abstract drawing surface for charts. Setters for color, font, stroke, rotation, composite and
 * paint change how later draw and fill calls render. Text measurement methods (getStringsWidth,
 * getStringsHeight, getFontMetrics, getStringBounds) let layout code size strings before drawing
 * them. The two default methods turn a ChartRectangle into a call on a rounded or a square
 * primitive, so implementations only supply the integer-coordinate versions.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Set;

public interface ChartCanvas {

    int getWidth();

    int getHeight();

    void setColor(final ChartColor color);

    void setColor(final ChartColor color, final int alpha);

    void setColor(final ChartColor color, boolean considerAlpha);

    void setFont(ChartFont font);

    void setStroke(LineStroke stroke, int width);

    void setStroke(int lineWidth, int capStyle, int joinStyle);

    void setStroke(Stroke stroke);

    //Affects to all following draw methods
    void rotate(double angle, double px, double py);

    void adjustFont(int height, Set<ChartFontStyle> fontStyles);

    void resetToDefaultFont();

    ChartFont getFont();

    FontMetrics getFontMetrics();

    void drawLine(int x0, int y0, int x1, int y1);

    void drawRect(int x, int y, int width, int height);

    /**
     * Chooses the primitive from the rectangle's radius. A radius above zero, for example 4,
     * becomes drawRoundRect(x, y, width, height, 4). A radius of zero or below falls back to the
     * plain drawRect with the same bounds.
     */
    default void drawRect(ChartRectangle rectangle) {
        if (rectangle.getRadius() > 0) {
            drawRoundRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
                    rectangle.getHeight(), rectangle.getRadius());
        } else {
            drawRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        }
    }

    void drawRoundRect(int x, int y, int width, int height, int arcRadius);

    void drawOval(int x, int y, int width, int height);

    void drawString(String text, int x, int y);

    void drawString(String text, int x, int y, double angle);

    void drawStrings(String[] texts, int x, int y);

    void draw(ChartShape chartShape);

    void fill(ChartShape chartShape);

    double getStringsWidth(String ... text);

    double getStringsHeight(String ... text);

    void fillPolygon(int[] xPoints, int[] yPoints);

    void fillOval(int x, int y, int width, int height);

    void fillRect(int x, int y, int width, int height);

    /**
     * Mirrors drawRect(ChartRectangle) for filling. A positive radius is passed to fillRoundRect
     * as the arc radius. Zero or negative radius gives a square fillRect over the same x, y, width
     * and height.
     */
    default void fillRect(ChartRectangle rectangle) {
        if (rectangle.getRadius() > 0) {
            fillRoundRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
                    rectangle.getHeight(), rectangle.getRadius());
        } else {
            fillRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        }
    }

    void fillRoundRect(int x, int y, int width, int height, int arcRadius);

    void dispose();

    ChartCanvas create();

    ChartRectangle getStringBounds(String text, ChartFont font);

    void drawImage(final Image img, int x, int y);

    void setComposite(double alpha, double sourceOver);

    void setPaint(Paint p);
}
