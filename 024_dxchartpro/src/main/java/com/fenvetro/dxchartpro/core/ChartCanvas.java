/*
 * Declares the drawing surface that chart painters work against: size queries, setters for color,
 * font, stroke, paint and compositing, rotation, text measurement, and draw and fill calls in
 * integer pixel coordinates. Only the two ChartRectangle overloads of drawRect and fillRect have
 * bodies, and both pick the rounded or plain variant from the rectangle's radius.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Set;

/**
 * A contract for manipulations with a drawing surface.
 */
public interface ChartCanvas {

    int getWidth();

    int getHeight();

    void setColor(ChartColor color);

    void setColor(ChartColor color, int opacity);

    void setColor(ChartColor color, boolean isAntiAliased);

    void setFont(ChartFont font);

    void setStroke(LineStroke lineStroke, int width);

    void setStroke(int cap, int join, int width);

    void setStroke(Stroke stroke);

    void rotate(double radian, double originX, double originY);

    void adjustFont(int size, Set<ChartFontStyle> styles);

    void resetToDefaultFont();


    ChartFont getFont();

    FontMetrics getFontMetrics();

    void drawLine(int x1, int y1, int x2, int y2);

    void drawRect(int x, int y, int width, int height);

    /**
     * A positive radius goes to drawRoundRect as the arc radius, so a radius of 4 draws corners
     * rounded by 4; a radius of 0 or below draws square corners through the four-argument
     * drawRect.
     */
    default void drawRect(ChartRectangle rectangle) {
        if (rectangle.getRadius() > 0) {
            drawRoundRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(),
                rectangle.getRadius());
        } else {
            drawRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        }
    }

    void drawRoundRect(int x, int y, int width, int height, int arcRadius);

    void drawOval(int x, int y, int width, int height);

    void drawString(String string, int x, int y);

    void drawString(String string, int x, int y, double angle);

    void drawStrings(String[] strings, int x, int y);

    void draw(ChartShape shape);

    void fill(ChartShape shape);

    double getStringsWidth(String... lines);

    double getStringsHeight(String... lines);

    void fillPolygon(int[] xPoints, int[] yPoints);

    void fillOval(int x, int y, int width, int height);

    void fillRect(int x, int y, int width, int height);

    /**
     * Uses the same radius rule as drawRect(ChartRectangle): a radius of 6 fills through
     * fillRoundRect with arcRadius 6, and a radius of 0 fills a plain rectangle.
     */
    default void fillRect(ChartRectangle rectangle) {
        if (rectangle.getRadius() > 0) {
            fillRoundRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(),
                rectangle.getRadius());
        } else {
            fillRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        }
    }

    void fillRoundRect(int x, int y, int width, int height, int arcRadius);

    void dispose();

    /**
     * The returned canvas has its own dispose method, which pairs with this call.
     */
    ChartCanvas create();

    ChartRectangle getStringBounds(String str, ChartFont font);

    void drawImage(Image image, int dx1, int dy1);

    void setComposite(double autoTradingWindowOpacity, double opacity);

    void setPaint(Paint gradient);
}
