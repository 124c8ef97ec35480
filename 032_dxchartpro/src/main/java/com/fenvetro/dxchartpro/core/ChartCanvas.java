/*
 * Declares a drawing surface for charts: size queries, setters for colour, font, stroke, rotation,
 * compositing and paint, outline and fill primitives, text measurement, and create and dispose.
 * Only the two ChartRectangle overloads carry code, and they pick a rounded or a square primitive
 * from the rectangle's radius.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Paint;
import java.util.Set;

public interface ChartCanvas {

  int getWidth();

  int getHeight();

  void setColor(ChartColor color);

  void setColor(ChartColor color, int alpha);

  void setColor(ChartColor color, boolean isAnalogPrintTheme);

  void setFont(ChartFont font);

  void setStroke(LineStroke lineStroke, int strokeWidthInPixels);

  void setStroke(int width, int cap, int join);

  void rotate(double angle, double posX, double posY);

  void adjustFont(int size, Set<ChartFontStyle> fontStyles);

  ChartFont getFont();

  FontMetrics getFontMetrics();

  void drawLine(int x1, int y1, int x2, int y2);

  void drawRect(int x, int y, int width, int height);

  /**
   * Picks drawRoundRect only when the radius is above zero; a radius of 0 or below, such as -1,
   * falls through to the four-argument drawRect with the same bounds, giving square corners.
   */
  default void drawRect(ChartRectangle scaledRect) {
    if (scaledRect.getRadius() > 0) {
      drawRoundRect(scaledRect.getX(), scaledRect.getY(), scaledRect.getWidth(), scaledRect.getHeight(),
              scaledRect.getRadius());
    } else {
      drawRect(scaledRect.getX(), scaledRect.getY(), scaledRect.getWidth(), scaledRect.getHeight());
    }
  }

  void drawRoundRect(int x, int y, int width, int height, int arcRadius);

  void drawOval(int x, int y, int width, int height);

  void drawString(String text, int x, int y);

  void drawString(String text, int x, int y, double finalLabelRotation);

  void drawStrings(String[] text, int x, int y);

  void draw(ChartShape route);

  void fill(ChartShape chartShape);

  double getStringsWidth(String... strings);

  double getStringsHeight(String... strings);

  void fillPolygon(int[] lineX, int[] lineY);

  void fillOval(int x0, int y0, int width, int height);

  void fillRect(int x, int y, int width, int height);

  /**
   * Applies the same radius rule as drawRect(ChartRectangle) but routes to fillRoundRect or
   * fillRect, so the outline and the fill of one rectangle get the same corner shape.
   */
  default void fillRect(ChartRectangle scaledRect) {
    if (scaledRect.getRadius() > 0) {
      fillRoundRect(scaledRect.getX(), scaledRect.getY(), scaledRect.getWidth(), scaledRect.getHeight(),
              scaledRect.getRadius());
    } else {
      fillRect(scaledRect.getX(), scaledRect.getY(), scaledRect.getWidth(), scaledRect.getHeight());
    }
  }

  void fillRoundRect(int x, int y, int width, int height, int arcRadius);

  void dispose();

  ChartCanvas create();

  ChartRectangle getStringBounds(String string, ChartFont ChartFont);

  void drawImage(Image image, int imageX, int imageY);

  void setComposite(double opacityIn, double opacityOut);

  void setPaint(Paint paint);
}
