/*
 * Paints chart bubbles, which are rounded text labels with a pointer triangle attached to an
 * indicator's values. paint walks the elements and skips any that are null, have a NaN transformed
 * value or have empty text. It uses the element's own color, or the style's color when the element
 * has none, and hands the pixel point to drawBalloon. drawBalloon sizes the label from the text
 * and places it above or below the point according to the style's placement. It outlines the label
 * in a darker shade and picks black or white text from the fill's brightness.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;

public class ChartBubblePainter implements PlotPainter<ChartBubbleData, ChartBubbleSettings> {

    @Override
    public void paint(ChartCanvas g, ValueList<? extends ChartBubbleData> plotValues, TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter, ChartBubbleSettings settings, ReferencePriceProvider referencePriceProvider) {
        int to = plotValues.getCount();
        double xStep = timeAxisConverter.getStep();
        double x = timeAxisConverter.convertBarMedianToPixels(0);
        double reference = referencePriceProvider.getReferencePrice();
        int fontSize = settings.getFontSize();
        IndicatorChartBubblePlacement placement = settings.getStyle().getPlacement();

        for (int i = 0; i < to; i++) {
            // x is advanced before the element is read, so it holds the next bar's median.
            // drawBalloon subtracts xStep again, so for i = 0 the pointer lands on bar 0's median.
            x += xStep;

            ChartBubbleData element = plotValues.getElement(i);
            if (element == null) {
                continue;
            }
            ChartColor color = element.getColor() != null ? element.getColor() : settings.getStyle().getColor();
            double plotValue = priceAxisConverter.getValueTransformer().getTransformedValue(element.getValue(), reference);
            boolean isNumber = !Double.isNaN(plotValue);
            String text = element.getText();

            if (isNumber && !text.isEmpty()) {
                double y = priceAxisConverter.convertPriceToPixels(plotValue);
                drawBalloon(g, color, x, y, xStep, text, placement, fontSize);
            }
        }
    }

    /**
     * The bubble's value is its whole range at the index; an index without a bubble has none.
     */
    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends ChartBubbleData> plotValues, int i, ChartBubbleSettings settings) {
        ChartBubbleData element = plotValues.getElement(i);
        return element != null ? MinMaxPair.create(element.getValue(), i) : MinMaxPair.EMPTY_PAIR;
    }

    private static void drawBalloon(ChartCanvas g, ChartColor bkColor, double x, double y, double xStep,
                                    String chartName, IndicatorChartBubblePlacement placement, int fontSize) {

        // Any placement other than ABOVE is drawn below the point, and the -1 sign flips every
        // vertical offset.
        int placementMultiplicator = placement == IndicatorChartBubblePlacement.ABOVE ? 1 : -1;
        final int dataX = (int) (x - xStep);
        ChartColor textColor = getContrastColor(bkColor);
        // The outline shade lowers each channel by 64 and clamps it at 0, so a fill of (40, 100,
        // 200) gets an outline of (0, 36, 136).
        ChartColor darkBkColor = ChartColor.valueOf(
                Math.max(0, bkColor.getRed() - 64),
                Math.max(0, bkColor.getGreen() - 64),
                Math.max(0, bkColor.getBlue() - 64)
        );
        g.setFont(new ChartFont(fontSize));
        // Both sizes include 6 px of padding, 3 px per side, which is why the text is drawn 3 px
        // in from the rectangle's left edge.
        int stringWidth = (int) g.getStringsWidth(chartName) + 6;
        int stringHeight = (int) g.getStringsHeight(chartName) + 6;
        int radius = stringHeight / 2;

        // The label is set 6 px away from the point, and for ABOVE its height is also subtracted
        // so the bottom edge sits there. With y = 100 and a height of 18, ABOVE places the
        // rectangle at 76 to 94, and below places it at 106 to 124.
        int yPosition = (int) y - placementMultiplicator * 3 * 2;
        if (placement == IndicatorChartBubblePlacement.ABOVE) {
            yPosition -= stringHeight;
        }

        int xPosition = (int) (dataX - 4.5);

        g.setStroke(LineStroke.SOLID, 1);

        g.setColor(bkColor);
        g.fillRoundRect(xPosition, yPosition, stringWidth, stringHeight, radius);

        g.setColor(darkBkColor);
        g.drawRoundRect(xPosition, yPosition, stringWidth, stringHeight, radius);

        // Pointer triangle from the bubble to the data point
        int topY = (int) y - placementMultiplicator * 7;
        int startX = dataX + 3;
        int endX = dataX + 9;
        g.setColor(bkColor);
        g.fillPolygon(new int[]{startX, endX, dataX, startX}, new int[]{topY, topY, (int) y, topY});

        g.setColor(darkBkColor);
        g.drawLine(dataX, (int) y, startX, topY);
        g.drawLine(dataX, (int) y, endX, topY);

        g.setColor(textColor);
        g.drawString(chartName, xPosition + 3, (int) (yPosition + stringHeight - 4.5));
    }

    // Perceived brightness in the range 0..1
    private static double getBrightness(Color c) {
        // The channel weights sum to 1, so pure white gives sqrt(255²)/255 = 1 and black gives 0.
        double b = (c.getRed() * c.getRed() * .241)
                + (c.getGreen() * c.getGreen() * .691)
                + (c.getBlue() * c.getBlue() * .068);
        return Math.sqrt(b) / 255;
    }

    private static ChartColor getContrastColor(ChartColor color) {
        // Pure red scores about 0.49 and gets white text, while any color scoring above 0.5 gets
        // black text.
        return getBrightness(color.toColor()) > 0.5 ?
                ChartColor.valueOf(Color.BLACK) :
                ChartColor.valueOf(Color.WHITE);
    }
}
