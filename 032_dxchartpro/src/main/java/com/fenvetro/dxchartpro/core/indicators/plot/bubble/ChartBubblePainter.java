/*
 * Draws text labels for indicator values. paint walks every bar, resolves each element's color and
 * placement against the settings' style, converts the value to a pixel height and hands the label
 * to drawBalloon. drawBalloon measures the text, moves the label above or below its anchor point,
 * and draws it either as a rounded box with a pointer or as bare text. Labels with the same
 * placement and the same rounded anchor pixel share a counter in the caller's map, so each later
 * one is pushed one box height further out instead of drawing over the first.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.bubble;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.util.Map;

/**
 * Only static methods; the private constructor keeps the class from being instantiated.
 */
public class ChartBubblePainter {
    private ChartBubblePainter() {
    }

    /**
     * Paints one label for each non-null element whose transformed value is a number and whose
     * text is non-empty. The caller owns the bubbles map and it is updated in place: counts build
     * up over every call that gets the same map, so stacking starts over only when the caller
     * passes an empty map.
     */
    public static void paint(ChartCanvas g,
                             ValueList<? extends ChartBubbleData> plotValues,
                             TimeAxisConverter timeAxisConverter,
                             PriceAxisConverter priceAxisConverter,
                             ChartBubbleSettings settings,
                             ReferencePriceProvider referencePriceProvider,
                             final Map<Long, Integer> bubbles // bubbles map<key, amount> for equals the same x-s
    ) {
        int to = plotValues.getCount();
        // Read once per paint, so every element in this pass is transformed against the same
        // reference price.
        final double referencePrice = referencePriceProvider.getReferencePrice();
        final int fontSize = settings.getFontSize();
        IndicatorChartBubbleStyle style = settings.getStyle().getStyle();
        IndicatorChartBubblePlacement defaultPlacement = settings.getStyle().getPlacement();

        for (int i = 0; i < to; i++) {
            double x = timeAxisConverter.convertBarMedianToPixels(i);
            ChartBubbleData element = plotValues.getElement(i);
            if (element != null) {
                // A color or placement set on the element overrides the style default; a null on
                // either falls back to the settings' style.
                ChartColor color = element.getColor() != null ? element.getColor() : settings.getStyle().getColor();
                IndicatorChartBubblePlacement placement = element.getPlacement() != null ? element.getPlacement() : defaultPlacement;
                // The raw value goes through the price axis value transformer with the reference
                // price before the pixel conversion, so the label sits where the axis places the
                // transformed value.
                final double plotValue = priceAxisConverter.getValueTransformer().getTransformedValue(element.getValue(), referencePrice);

                final boolean isNumber = !Double.isNaN(plotValue);
                String text = element.getText();
                // Both conditions must hold; a NaN value or empty text skips the bar without
                // touching the bubbles map.
                if (isNumber && !text.isEmpty()) {
                    double y = priceAxisConverter.convertPriceToPixels(plotValue);
                    drawBalloon(g, color, x, y, text, placement, fontSize, style, bubbles);
                }
            }
        }
    }

    /**
     * Weights used by getKey to pack the placement ordinal, x and y into one long key.
     */
    private final static long X_MASK = 10000;
    private final static long PLACEMENT_MASK = 100000;

    /**
     * The key is ordinal * 100000 + x * 10000 + y, with x widened to long by the long mask. For a
     * placement with ordinal 1 at x = 12 and y = 300, that is 100000 + 120000 + 300 = 220300.
     */
    private static Long getKey(IndicatorChartBubblePlacement placement, int x, int y) {
        return ((long) placement.ordinal()) * PLACEMENT_MASK + x * X_MASK + y;
    }

    /**
     * Reports the element's value as both minimum and maximum, so the axis range includes the
     * label's anchor; a null element gives the empty pair.
     */
    public static MinMaxPair getMinMaxAt(ValueList<? extends ChartBubbleData> plotValues, int i) {
        ChartBubbleData element = plotValues.getElement(i);
        return element != null ? MinMaxPair.create(element.getValue(), element.getValue()) : MinMaxPair.EMPTY_PAIR;
    }

    /**
     * Twice this gap separates a label from its anchor, and one gap separates stacked labels.
     */
    private static final int BUBBLES_GAP = 3;

    /**
     * Draws one label anchored at (x, y); any placement other than ABOVE is drawn below the
     * anchor. The box is the text size plus 6 pixels each way. In the BUBBLE style it is filled
     * with the color and outlined in a darker shade, and only the first label at an anchor gets
     * the pointer triangle back to the point.
     */
    private static void drawBalloon(ChartCanvas g, ChartColor bkColor, double x, double y, String chartName,
                                    IndicatorChartBubblePlacement placement, int fontSize,
                                    IndicatorChartBubbleStyle style, final Map<Long, Integer> bubblesCounter) {
        int placementMultiplicator = placement == IndicatorChartBubblePlacement.ABOVE ? 1 : -1;
        int dataX = (int) x;
        ChartColor textColor = bkColor;
        g.setFont(new ChartFont(fontSize));

        int pureStringWidth = (int) g.getStringsWidth(chartName);
        int stringWidth = pureStringWidth + 6;
        // The box height is also the stacking step and, halved, the corner radius.
        int stringHeight = (int) g.getStringsHeight(chartName) + 6;
        int radius = stringHeight / 2;
        // Starts 6 pixels from the anchor: upward (minus in screen coordinates) for ABOVE,
        // downward otherwise.
        int yPosition = ((int) y) - placementMultiplicator * BUBBLES_GAP * 2;

        // bubbles map<key, amount> for equals the same x-s
        int bubbleIndex = getAndIncrement(getKey(placement, (int)Math.round(x), (int)Math.round(y)), bubblesCounter);
        // The count read before the increment is this label's slot: 0 for the first label at an
        // anchor, 1 for the second, and so on. With a 20-pixel box, the second label moves 1 * (20
        // + 3) = 23 pixels further out.
        int offset = bubbleIndex * (stringHeight + BUBBLES_GAP);

        // ABOVE also subtracts the box height so that yPosition is the box's top edge. For anchor
        // y = 300, height 20 and slot 1 this gives 300 - 6 - 20 - 23 = 251; below the anchor, the
        // top edge is 306 + offset.
        if (placement == IndicatorChartBubblePlacement.ABOVE) {
            yPosition -= stringHeight + offset;
        } else {
            yPosition += offset;
        }

        // The box starts about 4.5 pixels left of the anchor; the cast truncates, so dataX 100
        // gives 95.
        int xPosition = (int) (dataX - 4.5);

        if (style == IndicatorChartBubbleStyle.BUBBLE) {
            // The text is black or white depending on the fill's brightness. The outline subtracts
            // 64 from each channel and clamps at 0, so (100, 30, 200) becomes (36, 0, 136).
            textColor = getContrastColor(bkColor);
            final ChartColor darkBkColor = ChartColor.valueOf(Math.max(0, bkColor.getRed() - 64),
                    Math.max(0, bkColor.getGreen() - 64),
                    Math.max(0, bkColor.getBlue() - 64));

            g.setStroke(LineStroke.SOLID, 1);
            g.setColor(bkColor);
            g.fillRoundRect(xPosition, yPosition, stringWidth, stringHeight, radius);
            g.setColor(darkBkColor);
            g.drawRoundRect(xPosition, yPosition, stringWidth, stringHeight, radius);
            // Only slot 0 draws the pointer, so stacked labels do not each add another pointer to
            // the same point.
            if (bubbleIndex == 0) {
                // The triangle's base is 7 pixels from the anchor and its apex is the anchor
                // itself. With the box edge at 6 pixels, the base lies just inside the box, and
                // the fill paints over the outline where the pointer joins.
                int topY = ((int) y) - placementMultiplicator * 7;
                int startX = dataX + 3;
                // The base runs from dataX + 3 to at most dataX + 9, and ends sooner when the
                // text's right edge comes first.
                int endX = Math.min(dataX + 9, xPosition + pureStringWidth + 3);

                g.setColor(bkColor);
                g.fillPolygon(new int[]{startX, endX, dataX, startX}, new int[]{topY, topY, (int) y, topY});
                g.setColor(darkBkColor);
                g.drawLine(dataX, (int) y, startX, topY);
                g.drawLine(dataX, (int) y, endX, topY);
            }
        } else if (style == IndicatorChartBubbleStyle.TEXT) {
            // The TEXT style draws no box and centers the text on the anchor: with the +3 added
            // when drawing, the text starts at dataX - width / 2. The text keeps the element's
            // color.
            xPosition = dataX - pureStringWidth / 2 - 3;
        }
        g.setColor(textColor);

        // The text is inset 3 pixels inside the box, with its baseline about 4.5 pixels above the
        // box bottom.
        g.drawString(chartName, xPosition + 3, (int) (yPosition + stringHeight - 4.5));
    }

    /**
     * Returns the stored count for the key (0 if absent) and stores count + 1.
     */
    private static int getAndIncrement(Long key, final Map<Long, Integer> bubblesCounter) {
        int currentValue = bubblesCounter.getOrDefault(key, 0);
        bubblesCounter.put(key, currentValue + 1);
        return currentValue;
    }

    /**
     * Brightness on a 0 to 1 scale: the square root of a weighted sum of squared channels (the
     * weights add to 1), divided by 255. Pure red gives sqrt(0.241) ≈ 0.49 and pure green gives
     * sqrt(0.691) ≈ 0.83.
     */
    private static double getBrightness(Color c) { // static values for red, green & blue
        double b = c.getRed() * c.getRed() * 0.241 +
                c.getGreen() * c.getGreen() * 0.691 +
                c.getBlue() * c.getBlue() * 0.068;
        return Math.sqrt(b) / 255;
    }

    private static ChartColor getContrastColor(ChartColor color) {
        // Brightness above 0.5 gets black text, anything else white; so pure red (0.49) gets white
        // text and pure green (0.83) gets black.
        return getBrightness(color.toColor()) > 0.5 ? ChartColor.valueOf(Color.BLACK) : ChartColor.valueOf(Color.WHITE);
    }
}
