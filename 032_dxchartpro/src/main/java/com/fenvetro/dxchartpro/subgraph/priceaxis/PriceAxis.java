/*
 * Paints a vertical price axis: the background and left border, a rotated multiplier caption, the
 * tick labels held by the PriceAxisModel, and price bubbles from a list of producers. It also
 * computes the width the axis needs. Prices pass through the converter's tick rounding and
 * multiplier, then the generator's formatter, both when measuring in calcWidth and when painting
 * bubbles, so measured and painted labels match. While the converter reports an invalid scale,
 * only the background and border are drawn.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PriceAxis implements PriceAxisPainter {

    private static final int TEXT_OFFSET = 3;    // px

    private static final Comparator<PriceAxisBubblesProducer> COMPARATOR =
            Comparator.comparingInt(PriceAxisBubblesProducer::getBubblesPriority);

    private final PriceAxisConverter converter;
    private final PriceAxisModel model;
    private final StringDimensions stringDimensions;
    private final List<? extends PriceAxisBubblesProducer> bubblesProducers;

    public PriceAxis(PriceAxisConverter converter, PriceAxisModel model, StringDimensions stringDimensions,
                     List<? extends PriceAxisBubblesProducer> bubblesProducers) {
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
        g2.fillRect(0,0,g2.getWidth(),height);
        g2.setColor(priceAxisForeground);
        g2.drawLine(0, 0, 0, height);

        // Background and border are painted first, so an invalid scale still leaves a cleared
        // axis.
        if (!converterModel.isValidScale())
            return;

        AxisMark<?>[] marks = model.getMarks();
        paintMultiplier(g2, priceAxisForeground);
        paintAxisMarks(g2, marks);
        paintBubbles(g2);
    }

    /**
     * Draws the multiplier text turned a quarter turn, to the right of the widest mark label and
     * centred vertically. Rotated text runs downward, so y = (height − text width) / 2; e.g. a
     * height of 400 px and text 60 px wide give y = 170, so the text spans 170..230.
     */
    private void paintMultiplier(ChartCanvas g2, ChartColor priceAxisForeground) {
        String multiplierText = converter.getMultiplier().getText(model.getGenerator().getLogic());
        if (multiplierText == null || multiplierText.isEmpty()) {
            return;
        }
        AxisMark<Object>[] marks = model.getMarks();
        int axisMaxAllowedWidth = 0;
        if (marks.length > 0) {
            for (AxisMark<?> m: marks) {
                axisMaxAllowedWidth = Math.max(axisMaxAllowedWidth, stringDimensions.getWidth(m.getText()));
            }
        }
        int x = axisMaxAllowedWidth + stringDimensions.getHeight(multiplierText);
        int y = (g2.getHeight() - stringDimensions.getWidth(multiplierText)) / 2;
        g2.rotate(Math.PI / 2, x, y);
        g2.setColor(priceAxisForeground);
        g2.drawString(multiplierText, x, y);
        // Undoes the rotation so that marks and bubbles painted afterwards use an unrotated
        // canvas.
        g2.rotate(-Math.PI / 2, x, y);
    }

    @Override
    public int calculatePreferredWidth() {
        PriceAxisConverterModel converterModel = converter.getModel();
        PriceAxisMarksGeneratorLogic logic = model.getGenerator().getLogic();
        double minimum = logic.getMinimum(converter);
        double maximum = logic.getMaximum(converter);
        int axisMaxAllowedWidth = 0;
        AxisMark<Object>[] marks = model.getMarks();

        if (marks.length > 0) {
            for (AxisMark<?> m: marks) {
                axisMaxAllowedWidth = Math.max(axisMaxAllowedWidth, stringDimensions.getWidth(m.getText()));
            }

            String multiplierText = converter.getMultiplier().getText(logic);
            if (logic == PriceAxisMarksGeneratorLogic.NORMAL && !(multiplierText == null || multiplierText.isEmpty())) {
                axisMaxAllowedWidth += (2 * stringDimensions.getHeight(multiplierText) + 3);
            }

            axisMaxAllowedWidth = Math.max(axisMaxAllowedWidth, calcWidth(maximum));
            // Also fit labels one tick beyond the extremes
            axisMaxAllowedWidth = Math.max(axisMaxAllowedWidth,
                    calcWidth(maximum + converterModel.getTickSize()));
            axisMaxAllowedWidth = Math.max(axisMaxAllowedWidth, calcWidth(minimum));
            axisMaxAllowedWidth = Math.max(axisMaxAllowedWidth,
                    calcWidth(minimum - converterModel.getTickSize()));
        }
        return axisMaxAllowedWidth;
    }

    /**
     * Measures a price exactly as paintBubble formats it: rounded to the tick size, scaled by the
     * multiplier for the current logic, then formatted.
     */
    private int calcWidth(double price) {
        PriceAxisMarksGenerator gen = model.getGenerator();
        PriceAxisMarksGeneratorLogic logic = gen.getLogic();
        PriceAxisMultiplier mult = converter.getMultiplier();
        price = mult.fromRealValue(converter.roundByTickSize(price), logic);
        String string = gen.getFormatter().formatLabel(price);
        return stringDimensions.getWidth(string);
    }

    /**
     * No bubbles are painted when the generator uses PERCENTAGE logic or the configuration uses
     * the RELATIVE value transformer.
     */
    protected void paintBubbles(ChartCanvas g) {
        if (model.getGenerator().getLogic() == PriceAxisMarksGeneratorLogic.PERCENTAGE ||
                model.getConfiguration().getValueTransformer() == PriceAxisValueTransformer.RELATIVE) {
            return;
        }

        paintPriceAxisBubbles(g);
    }

    private void paintPriceAxisBubbles(ChartCanvas g) {
        // Sorted on a copy, so the shared producer list keeps its order. Lower priorities paint
        // first and higher ones end up on top; the stable sort keeps list order for equal
        // priorities.
        PriceAxisBubblesProducer[] producers = bubblesProducers.toArray(
                new PriceAxisBubblesProducer[bubblesProducers.size()]);
        Arrays.sort(producers, COMPARATOR);

        for (PriceAxisBubblesProducer producer : producers) {
            // Invisible producers, null bubble lists and bubbles without a value are skipped.
            if (!producer.isVisible() || producer.getPriceAxisBubbles() == null) {
                continue;
            }
            for (PriceAxisBubble bubble : producer.getPriceAxisBubbles()) {
                PriceAxisBubbleValue value = bubble.getValue();
                if (value == null) {
                    continue;
                }
                paintBubble(g, value.getPrice(), value.getColor(), ThemeLoader.getCurrentTheme().getPriceBubbleTextColor());
            }
        }
    }


    @Override
    public void paintBubble(ChartCanvas g, double price, ChartColor bubbleColor, ChartColor ...possibleTextColors) {
        PriceAxisMarksGenerator gen = model.getGenerator();
        double y = gen.getLogic().convertPriceToPixels(converter, price);
        if (Double.isNaN(y) || y < 0 || y >= g.getHeight()) {
            return;
        }
        PriceAxisMultiplier mult = converter.getMultiplier();
        price = mult.fromRealValue(converter.roundByTickSize(price), gen.getLogic());
        String string = gen.getFormatter().formatLabel(price);

        int stringHeight = stringDimensions.getHeight(string);
        int stringWidth = stringDimensions.getWidth(string);
        int roundRectRadius = stringHeight / 2;
        int bubbleY = (int) (y - stringHeight / 2);

        g.setColor(bubbleColor);
        g.fillRoundRect(TEXT_OFFSET, bubbleY, stringWidth, stringHeight, roundRectRadius);
        // The text colour comes from ChartColor.chooseContrastColorTo, given the bubble colour and
        // the candidate colours.
        g.setColor(ChartColor.chooseContrastColorTo(bubbleColor, possibleTextColors));
        // The baseline sits one font descent above the box bottom, so descenders stay inside the
        // box.
        g.drawString(string, TEXT_OFFSET, bubbleY + stringHeight - stringDimensions.getFontDescent());
    }


    /**
     * Each label is centred on its mark coordinate: baseline = coordinate + height / 2 − descent,
     * e.g. 200 + 7 − 3 = 204. The colour is whatever was set last, which is the axis foreground
     * when called from paintPriceAxis.
     */
    protected void paintAxisMarks(ChartCanvas g, AxisMark<?>... marks) {
        for (AxisMark<?> mark: marks) {
            String litera = mark.getText();
            int y = mark.getCoordinate() + (stringDimensions.getHeight(litera) / 2) - stringDimensions.getFontDescent();
            g.drawString(litera, TEXT_OFFSET, y);
        }
    }

}
