/*
 * Drawing surface for charts: setters for color, font, stroke and rotation sit beside primitive
 * draw and fill calls, text measurement and image drawing. The two ChartRectangle overloads are
 * defaults that use only the other methods here, choosing the rounded or plain primitive from the
 * rectangle's radius. create and dispose let callers make a separate canvas and release it.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Image;
import java.util.Set;

public interface ChartCanvas {
    int getWidth();

    int getHeight();

    void setColor(ChartColor color);

    void setColor(ChartColor color, int alpha);

    void setColor(ChartColor color, boolean isOpaque);

    void setFont(ChartFont font);

    void setStroke(LineStroke dash, int width);

    void setStroke(int width, int cap, int join);

    void rotate(double angle, double x, double y);

    void adjustFont(int size, Set<ChartFontStyle> styles);

    ChartFont getFont();

    void drawLine(int x1, int y1, int x2, int y2);

    void drawRect(int x, int y, int width, int height);

    /**
     * Any positive radius goes to drawRoundRect: radius 4 gives a rounded outline, while 0 or a
     * negative radius gives a plain drawRect with the same box.
     */
    default void drawRect(ChartRectangle r) {
        if (r.getRadius() > 0) {
            drawRoundRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), r.getRadius());
        } else {
            drawRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }
    }

    /**
     * Implementations of the ChartRectangle default receive only positive radii through this path.
     */
    void drawRoundRect(int x, int y, int width, int height, int radius);

    void drawOval(int x, int y, int width, int height);

    void drawString(String text, int x, int y);

    void drawString(String text, int x, int y, double angle);

    void drawStrings(String[] texts, int x, int y);

    void draw(ChartShape shape);

    void fill(ChartShape shape);

    double getStringsWidth(String... texts);

    double getStringsHeight(String... texts);

    void fillPolygon(int[] xPoints, int[] yPoints);

    void fillOval(int x, int y, int width, int height);

    void fillRect(int x, int y, int width, int height);

    /**
     * This uses the same radius rule as the drawRect default: radius 6 fills rounded, and radius 0
     * fills a square-cornered box.
     */
    default void fillRect(ChartRectangle r) {
        if (r.getRadius() > 0) {
            fillRoundRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), r.getRadius());
        } else {
            fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }
    }

    void fillRoundRect(int x, int y, int width, int height, int radius);

    void dispose();

    ChartCanvas create();

    ChartRectangle getStringBounds(String text, ChartFont font);

    void drawImage(Image image, int x, int y);
}
