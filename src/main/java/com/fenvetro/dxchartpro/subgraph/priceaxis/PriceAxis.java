/*
 * Paints the vertical price axis strip and computes how wide it needs to be. paintPriceAxis fills
 * the background and draws the left border line every time. When the converter's scale is valid,
 * it then draws the multiplier text turned a quarter turn, the mark labels, and the price bubbles,
 * in that order. Label text comes from the converter's multiplier and the generator's formatter,
 * so bubbles and width estimates match the axis labels.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PriceAxis implements PriceAxisPainter {

    /**
     * Sorts producers by ascending priority, so producers with a higher priority are painted later
     * and end up on top of overlapping bubbles.
     */
    private static final Comparator<PriceAxisBubblesProducer> COMPARATOR =
            Comparator.comparingInt(PriceAxisBubblesProducer::getBubblesPriority);

    /**
     * Left indent in pixels for labels and bubbles; it is also the gap added to the width when the
     * multiplier text takes space.
     */
    private static final int TEXT_OFFSET = 3;

    private final PriceAxisConverter converter;
    private final PriceAxisModel model;
    private final StringDimensions stringDimensions;
    /**
     * Kept by reference; each paint copies it into a new array before sorting, so the caller's
     * list order is never changed.
     */
    private final List<? extends PriceAxisBubblesProducer> bubblesProducers;

    public PriceAxis(PriceAxisConverter converter, PriceAxisModel model, StringDimensions stringDimensions,
        List<? extends PriceAxisBubblesProducer> bubblesProducers)
    {
        this.converter = converter;
        this.model = model;
        this.stringDimensions = stringDimensions;
        this.bubblesProducers = bubblesProducers;
    }

    @Override
    public void paintPriceAxis(ChartCanvas g2, ChartColor axisBackground, ChartColor priceAxisForeground) {
        PriceAxisConverterModel converterModel = converter.getModel();
        int height = g2.getHeight();
        g2.setColor(axisBackground);
        g2.fillRect(0, 0, g2.getWidth(), height);
        g2.setColor(priceAxisForeground);
        g2.drawLine(0, 0, 0, height);

        // With an invalid scale, only the background and the border line are painted.
        if (!converterModel.isValidScale()) {
            return;
        }
        AxisMark<?>[] marks = model.getMarks();
        paintMultiplier(g2, priceAxisForeground);
        paintAxisMarks(g2, marks);
        paintBubbles(g2);
    }

    private void paintMultiplier(ChartCanvas g2, ChartColor priceAxisForeground) {
        String text = converter.getMultiplier().getText(model.getGenerator().getLogic());
        if (text == null || text.isEmpty()) {
            return;
        }
        AxisMark<Object>[] marks = model.getMarks();
        int stringWidth = 0;
        if (marks.length > 0) {
            for (AxisMark<?> mark : marks) {
                stringWidth = Math.max(stringWidth, stringDimensions.getWidth(mark.getText()));
            }
        }
        // Places the rotated text just right of the widest mark label. yCenter centres the text
        // along the axis height: with height 400 and text width 60, yCenter is 170, so the text
        // spans 170 to 230.
        int xCenter = stringWidth + stringDimensions.getHeight(text);
        int yCenter = (g2.getHeight() - stringDimensions.getWidth(text)) / 2;
        g2.rotate(Math.PI / 2, xCenter, yCenter);
        g2.setColor(priceAxisForeground);
        g2.drawString(text, xCenter, yCenter);
        // The canvas must be rotated back here, or the mark labels and bubbles painted afterwards
        // would come out turned as well.
        g2.rotate(-Math.PI / 2, xCenter, yCenter);
    }

    @Override
    public int calculatePreferredWidth() {
        PriceAxisConverterModel converterModel = converter.getModel();
        PriceAxisMarksGeneratorLogic logic = model.getGenerator().getLogic();
        double minimum = logic.getMinimum(converter);
        double maximum = logic.getMaximum(converter);
        int stringWidth = 0;
        AxisMark<Object>[] marks = model.getMarks();
        if (marks.length > 0) {
            for (AxisMark<?> mark : marks) {
                stringWidth = Math.max(stringWidth, stringDimensions.getWidth(mark.getText()));
            }
            String multiplierText = converter.getMultiplier().getText(logic);
            if (logic == PriceAxisMarksGeneratorLogic.NORMAL && multiplierText != null && !multiplierText.isEmpty()) {
                stringWidth += 2 * stringDimensions.getHeight(multiplierText) + TEXT_OFFSET;
            }

            if (Double.isFinite(maximum)) {
                stringWidth = Math.max(stringWidth, calcWidth(maximum));
                stringWidth = Math.max(stringWidth, calcWidth(maximum + converterModel.getTickSize()));
            }
            if (Double.isFinite(minimum)) {
                stringWidth = Math.max(stringWidth, calcWidth(minimum));
                stringWidth = Math.max(stringWidth, calcWidth(minimum - converterModel.getTickSize()));
            }
        }
        return stringWidth;
    }

    /**
     * Measures a price the same way paintBubble formats it: first scaled by the multiplier, then
     * formatted.
     */
    private int calcWidth(double value) {
        PriceAxisMarksGenerator generator = model.getGenerator();
        PriceAxisMarksGeneratorLogic logic = generator.getLogic();
        PriceAxisMultiplier multiplier = converter.getMultiplier();
        double number = multiplier.fromRealValue(value, logic);
        String string = generator.getFormatter().formatLabel(number);
        return stringDimensions.getWidth(string);
    }

    protected void paintBubbles(ChartCanvas g) {
        // Bubbles are skipped in PERCENTAGE logic and with relative value transformers.
        if (model.getGenerator().getLogic() != PriceAxisMarksGeneratorLogic.PERCENTAGE &&
            !model.getConfiguration().getValueTransformer().isRelative())
        {
            paintPriceAxisBubbles(g);
        }
    }

    private void paintPriceAxisBubbles(ChartCanvas g) {
        PriceAxisBubblesProducer[] producers =
            bubblesProducers.toArray(new PriceAxisBubblesProducer[bubblesProducers.size()]);
        Arrays.sort(producers, COMPARATOR);
        for (PriceAxisBubblesProducer bubblesProducer : producers) {
            // Hidden producers and producers that return null bubbles are skipped.
            if (!bubblesProducer.isVisible() || bubblesProducer.getPriceAxisBubbles() == null) {
                continue;
            }
            for (PriceAxisBubble bubble : bubblesProducer.getPriceAxisBubbles()) {
                PriceAxisBubbleValue bubbleValue = bubble.getValue();
                if (bubbleValue != null) {
                    // The text colour is chosen from the theme's bubble text colour, black and
                    // white, whichever contrasts best with the bubble.
                    paintBubble(g, bubbleValue.getPrice(), bubbleValue.getColor(),
                            ThemeLoader.getCurrentTheme().getPriceBubbleTextColor(),
                            ChartColor.valueOf(Color.BLACK), ChartColor.valueOf(Color.WHITE));
                }
            }
        }
    }

    @Override
    public void paintBubble(ChartCanvas g, double price, ChartColor bubbleColor, ChartColor... possibleTextColors) {
        PriceAxisMarksGenerator generator = model.getGenerator();
        double bottomY = generator.getLogic().convertPriceToPixels(converter, price);
        // Prices that map to NaN or outside the range [0, canvas height) are not painted.
        if (Double.isNaN(bottomY) || bottomY < 0 || bottomY >= g.getHeight()) {
            return;
        }
        PriceAxisMultiplier multiplier = converter.getMultiplier();
        double number = multiplier.fromRealValue(price, generator.getLogic());
        String string = generator.getFormatter().formatLabel(number);
        int stringHeight = stringDimensions.getHeight(string);
        int stringWidth = stringDimensions.getWidth(string);
        // The rounded rectangle is exactly as wide as the text and is centred on the price pixel.
        // With a text height of 14, the radius is 7 and the top is bottomY − 7. The baseline then
        // sits at the rectangle bottom minus the font descent.
        int radius = stringHeight / 2;
        int y = (int) (bottomY - (stringHeight / 2));
        g.setColor(bubbleColor);
        g.fillRoundRect(TEXT_OFFSET, y, stringWidth, stringHeight, radius);
        g.setColor(ChartColor.chooseContrastColorTo(bubbleColor, possibleTextColors));
        g.drawString(string, TEXT_OFFSET, y + stringHeight - stringDimensions.getFontDescent());
    }

    protected void paintAxisMarks(ChartCanvas g, AxisMark<?>... marks) {
        for (AxisMark<?> mark : marks) {
            String text = mark.getText();
            // Centres the text vertically on the mark. With coordinate 100, text height 14 and
            // descent 3, the baseline is 100 + 7 − 3 = 104.
            int y = mark.getCoordinate() + stringDimensions.getHeight(text) / 2 - stringDimensions.getFontDescent();
            g.drawString(text, TEXT_OFFSET, y);
        }
    }
}
