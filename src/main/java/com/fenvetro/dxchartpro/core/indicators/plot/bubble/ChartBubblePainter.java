/*
 * Draws chart bubbles, which are text labels pinned to a value at a bar, either as bare text or
 * inside a rounded balloon with an optional arrow pointing at the data point. paint walks every
 * bar of the series and resolves each element's color, placement and alignment against the
 * settings defaults. It converts the bar and value to pixels and passes each labelled point to
 * drawBalloon. A caller-owned map counts the bubbles already drawn per placement and rounded pixel
 * point, so later bubbles at the same spot stack away from it instead of overlapping. The map
 * keeps its counts until its owner clears it.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.bubble;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveUtils;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.ChartBubbleUtils;

import java.awt.Color;
import java.util.Map;

public class ChartBubblePainter {

    /**
     * Pixel gap between stacked bubbles; the stacking step is bubble height plus this gap.
     */
    private static final int BUBBLES_GAP = 3;

    // Multipliers used to pack placement, x and y into a single key
    private static final long X_MASK = 100_000L;
    /**
     * getKey puts y in the lowest five decimal digits, x in the next five and the placement
     * ordinal above them, so keys stay distinct while x and y lie within 0..99999.
     */
    private static final long PLACEMENT_MASK = 10_000_000_000L;

    private ChartBubblePainter() {
    }

    /**
     * Elements are indexed by bar. A null element, a value that transforms to NaN, or empty text
     * produces no bubble. Passing null for bubblesData draws every bubble at stack position zero.
     */
    public static void paint(ChartCanvas g,
                             ValueList<ChartBubbleData> plotValues,
                             TimeAxisConverter timeAxisConverter,
                             PriceAxisConverter priceAxisConverter,
                             ChartBubbleSettings settings,
                             ReferencePriceProvider referencePriceProvider,
                             Map<Long, Integer> bubblesData) {
        int to = plotValues.getCount();

        double referencePrice = referencePriceProvider.getReferencePrice();

        ChartBubbleStyle defaultIndicatorSettings = settings.getStyle();
        int fontSize = settings.getFontSize();
        IndicatorChartBubbleStyle style = defaultIndicatorSettings.getStyle();
        IndicatorChartBubblePlacement defaultPlacement = defaultIndicatorSettings.getPlacement();
        IndicatorBarAlignment defaultAlignment = defaultIndicatorSettings.getAlignment();

        for (int i = 0; i < to; i++) {
            ChartBubbleData element = plotValues.getElement(i);

            if (element != null) {
                ChartColor color = (element.getColor() != null) ? element.getColor() : settings.getStyle().getColor();

                // Per-element placement and alignment override the defaults from settings only
                // when they are non-null.
                IndicatorChartBubblePlacement placement =
                        (element.getPlacement() != null) ? element.getPlacement() : defaultPlacement;
                IndicatorBarAlignment alignment =
                        (element.getAlignment() != null) ? element.getAlignment() : defaultAlignment;

                // The alignment decides where inside bar i the x coordinate falls.
                double x = PrimitiveUtils.getXCoord(timeAxisConverter, alignment, i, false);

                // The raw value is first transformed relative to the reference price; a NaN result
                // suppresses the bubble.
                double plotValue = priceAxisConverter.getValueTransformer().getTransformedValue(element.getValue(), referencePrice);
                boolean isNumber = !Double.isNaN(plotValue);
                String text = element.getText();
                if (isNumber && !text.isEmpty()) {
                    double y = priceAxisConverter.convertPriceToPixels(plotValue);
                    drawBalloon(g, color, x, y, text, placement, fontSize, style, bubblesData, false);
                }
            }
        }
    }

    /**
     * Combines placement and coordinates into a single key
     * by multiplying them with fixed decimal multipliers.
     */
    private static Long getKey(IndicatorChartBubblePlacement placement, int x, int y) {
        // Example: ordinal 1, x 250, y 40 gives 10_000_000_000 + 25_000_000 + 40 = 10_025_000_040.
        return placement.ordinal() * PLACEMENT_MASK + x * X_MASK + y;
    }

    public static MinMaxPair getMinMaxAt(ValueList<ChartBubbleData> plotValues, int i) {
        ChartBubbleData element = plotValues.getElement(i);
        return element != null ? MinMaxPair.create(element.getValue(), i) : MinMaxPair.EMPTY_PAIR;
    }

    /**
     * Measures the text in a font of fontSize and sizes the balloon as the text plus the
     * indentation on every side. It then shifts the balloon vertically by its stack index taken
     * from bubblesCounter. Only the BUBBLE and BUBBLE_NO_ARROW styles draw a background; any other
     * style draws bare text centred on x in bkColor. Example with indentation 4 and text 40x12:
     * the balloon is 48x20 with corner radius 10.
     */
    public static void drawBalloon(ChartCanvas g, ChartColor bkColor, double x, double y, String chartName,
                                   IndicatorChartBubblePlacement placement, int fontSize,
                                   IndicatorChartBubbleStyle style, Map<Long, Integer> bubblesCounter,
                                   boolean xAutoPosition) {

        // ABOVE maps to 1; every other placement is treated as below and maps to -1.
        int placementMultiplicator = (placement == IndicatorChartBubblePlacement.ABOVE) ? 1 : -1;
        int textIndentationInBalloon = ChartBubbleUtils.getTextIndentationInBalloon();
        int dataX = (int) x;
        ChartColor textColor = bkColor;

        g.setFont(new ChartFont(fontSize));
        int pureStringWidth = (int) g.getStringsWidth(chartName);
        int bubbleWidth = pureStringWidth + textIndentationInBalloon * 2;
        int bubbleHeight = (int) g.getStringsHeight(chartName) + textIndentationInBalloon * 2;
        int radius = bubbleHeight / 2;

        // The bubble edge nearest the point sits two indentations away from y. With indentation 4
        // and ABOVE, a point at y 100 gives 92, from which the balloon height is then subtracted.
        int yPosition = (int) y - placementMultiplicator * textIndentationInBalloon * 2;

        // The key uses the rounded data point, so bubbles whose coordinates round to the same
        // pixel share one stack counter.
        int bubbleIndex = getAndIncrement(getKey(placement, (int) Math.round(x), (int) Math.round(y)), bubblesCounter);
        // Example: the third bubble (index 2) with height 20 is pushed 2 * (20 + 3) = 46 pixels
        // further from the point.
        int offset = bubbleIndex * (bubbleHeight + BUBBLES_GAP);
        if (placement == IndicatorChartBubblePlacement.ABOVE) {
            yPosition -= bubbleHeight + offset;
        } else {
            yPosition += offset;
        }

        int xPosition = dataX - pureStringWidth / 2 - textIndentationInBalloon;
        if (style == IndicatorChartBubbleStyle.BUBBLE || style == IndicatorChartBubbleStyle.BUBBLE_NO_ARROW) {
            // Balloon styles start the balloon just left of the data point instead of centring the
            // text on it, leaving room for the arrow near the left end.
            xPosition = (int) (dataX - textIndentationInBalloon * 1.5);

            // With auto positioning, a balloon that would overflow the right edge is pulled back
            // to end at the canvas edge, but only when the canvas is wider than the balloon.
            if (xAutoPosition && (g.getWidth() > bubbleWidth) && (xPosition + bubbleWidth > g.getWidth())) {
                xPosition = g.getWidth() - bubbleWidth;
            }
            textColor = getContrastColor(bkColor);

            // The border is the fill color with 64 subtracted from each channel, clamped at zero.
            ChartColor darkBkColor = ChartColor.valueOf(Math.max(0, bkColor.getRed() - 64),
                    Math.max(0, bkColor.getGreen() - 64),
                    Math.max(0, bkColor.getBlue() - 64));
            g.setStroke(LineStroke.SOLID, 1);

            g.setColor(bkColor);
            g.fillRoundRect(xPosition, yPosition, bubbleWidth, bubbleHeight, radius);

            g.setColor(darkBkColor);
            g.drawRoundRect(xPosition, yPosition, bubbleWidth, bubbleHeight, radius);

            // Only the bubble closest to the point (stack index 0) gets an arrow; stacked ones
            // would point through the balloons below them.
            if (bubbleIndex == 0 && style != IndicatorChartBubbleStyle.BUBBLE_NO_ARROW) {
                // The arrow opens away from the point toward the side where the balloon's centre
                // lies.
                boolean isLeftArrow = (xPosition + bubbleWidth / 2 < dataX);
                int arrowDirection = isLeftArrow ? -1 : 1;
                // The arrow base lies one pixel inside the balloon edge, so the arrow fill
                // overlaps the balloon with no visible seam.
                int topY = (int) y - placementMultiplicator * (textIndentationInBalloon * 2 + 1);
                int startX = dataX + arrowDirection * textIndentationInBalloon;
                // endX is capped so the arrow base does not run past the balloon's inner right
                // edge.
                int endX = Math.min(dataX + 3 * arrowDirection * textIndentationInBalloon,
                        xPosition + pureStringWidth + textIndentationInBalloon);

                g.setColor(bkColor);
                // The triangle runs from the two base points to the data point, and startX is
                // repeated to close the outline.
                g.fillPolygon(new int[]{startX, endX, dataX, startX},
                        new int[]{topY, topY, (int) y, topY});

                g.setColor(darkBkColor);
                // Only the two slanted sides are outlined, so the base blends into the balloon
                // fill.
                g.drawLine(dataX, (int) y, startX, topY);
                g.drawLine(dataX, (int) y, endX, topY);
            }
        }

        g.setColor(textColor);
        // The text baseline is placed 1.5 indentations above the balloon's far edge and one
        // indentation in from its left side.
        g.drawString(chartName, xPosition + textIndentationInBalloon,
                (int) (yPosition + bubbleHeight - 1.5 * textIndentationInBalloon));
    }

    /**
     * Returns how many bubbles were already counted for key and records one more. A null map
     * disables stacking by always returning 0.
     */
    private static int getAndIncrement(Long key, Map<Long, Integer> bubblesCounter) {
        if (bubblesCounter == null) return 0;

        // number of bubbles already drawn for this key
        int currentValue = bubblesCounter.getOrDefault(key, 0);
        bubblesCounter.put(key, currentValue+1);
        return currentValue;
    }

    /**
     * Perceived brightness of the color in range 0..1,
     * used to pick a contrasting text color.
     */
    private static double getBrightness(Color c) {
        // The channel weights sum to 1, so the square root divided by 255 stays within 0..1.
        double b = c.getRed() * c.getRed() * 0.241 +
                c.getGreen() * c.getGreen() * 0.691 +
                c.getBlue() * c.getBlue() * 0.068;
        return Math.sqrt(b) / 255;
    }

    private static ChartColor getContrastColor(ChartColor color) {
        // Example: pure red gives sqrt(0.241) ≈ 0.49, which is not above 0.5, so the text is
        // white.
        return getBrightness(color.toColor()) > 0.5
                ? ChartColor.valueOf(Color.BLACK)
                : ChartColor.valueOf(Color.WHITE);
    }
}
