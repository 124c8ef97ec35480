/*
 * Paints monkey-bars profiles, drawing each price row as a run of coloured digits, one column per
 * entry, over the value area, POC, initial-balance strip and open/close markers. paint walks every
 * element and skips any that is not a MonkeyBarsProfileValue or has no bars. For the rest it sets
 * opacity on all three canvases and draws the background layers on g. It then sizes the fonts and
 * draws the markers and digits on two derived canvases. Vertical placement comes from the
 * ChartProfileUtils row helpers, and horizontal spacing comes from calculateXStep, never below the
 * axis step.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.data.profile.monkeybars.MonkeyBarsProfileValue;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonkeyBarsProfilePainter extends ChartProfileBasePainter {

    private static final Logger log = LoggerFactory.getLogger(MonkeyBarsProfilePainter.class);
    /**
     * Ten colours, indexed by (|n|-1)/10 % 10, so each run of ten entries shares a colour and the
     * cycle repeats every hundred. For example, 23 is drawn in pink as the digit 3.
     */
    private static final ChartColor[] MONKEY_COLORS = new ChartColor[] {
        ChartColor.valueOf(Color.MAGENTA),
        ChartColor.valueOf(8, 143, 8),      // dark green
        ChartColor.valueOf(Color.PINK),
        ChartColor.valueOf(0, 198, 255),
        ChartColor.valueOf(255, 168, 0),
        ChartColor.valueOf(Color.RED),
        ChartColor.valueOf(Color.BLUE),
        ChartColor.valueOf(115, 114, 114),
        ChartColor.valueOf(130, 40, 180),
        ChartColor.valueOf(0, 255, 0)
    };

    @Override
    public void paint(ChartCanvas g, ValueList<? extends ChartProfileData> plotValues, TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter,  ChartProfileSettings settings, ReferencePriceProvider referencePriceProvider) {

        ChartProfile data = (ChartProfile) plotValues;
        int to = data.getCount();
        double reference = referencePriceProvider.getReferencePrice();
        double defaultXStep = timeAxisConverter.getStep();
        ChartCanvas bars = g.create();
        ChartCanvas bold = bars.create();

        // ratio of font size to font height, used to fit the digits into a price step
        double fontScale = (double) g.getFont().getSize() / g.getFontMetrics().getHeight();

        int absIndex;
        // Runs over absolute indexes up to the one matching the visual count, converting each back
        // to a visual index for the time axis.
        for (int i = 0; i < data.visualToAbsoluteIndex(to); i++) {
            absIndex = i;
            ChartProfileData element = data.getElementAbsolute(absIndex);

            if (element == null || !(element.getValue() instanceof MonkeyBarsProfileValue))
                continue;
            MonkeyBarsProfileValue profileValue = (MonkeyBarsProfileValue) element.getValue();
            if (profileValue.getMaxBarLength() == 0)
                continue;
            int visualIndex = data.absoluteToVisualIndex(absIndex);

            double x = timeAxisConverter.convertBarMedianToPixels(visualIndex);

            // A profile marked for expansion stretches to the last bar of the data; otherwise it
            // ends at its own last index.
            int lastBarIndex = element.getOnExpansion() ?
                data.getFullCount() - 1 : profileValue.getLastIndex();
            int endX = (int) timeAxisConverter.convertBarEndToPixels(data.absoluteToVisualIndex(lastBarIndex));
            int width = endX - (int) x;

            setOpacity(g, profileValue);
            setOpacity(bars, profileValue);
            setOpacity(bold, profileValue);

            ChartColor vaColor =  profileValue.getVaColor() != null ?
                profileValue.getVaColor() : settings.getVaColor();

            //draw the whole area
            drawValueArea(g, profileValue, priceAxisConverter, reference, settings, (int) x, width, vaColor);

            //draw border for bold VA area
            drawValueAreaBorder(
                g, profileValue, priceAxisConverter, reference, profileValue.getHighVaIndex(),
                profileValue.getLowVaIndex(), (int) x, width, vaColor);

            //draw POC area
            drawPocArea(g, profileValue, priceAxisConverter, reference, settings, (int) x, width);

            double xStep = ChartProfileUtils.calculateXStep(timeAxisConverter, profileValue, visualIndex);
            // Clamped so digit columns are never closer together than one time-axis step.
            xStep = Math.max(xStep, defaultXStep);

            // Passes the centre of the first digit column, so the strip sits just left of the
            // digits.
            drawInitialBalance(g, profileValue, priceAxisConverter, reference, settings, (int) (x + xStep / 2));

            double yStep = profileValue.getPriceStep();
            double maxY = profileValue.getMaxPrice();
            double value1 = priceAxisConverter.getValueTransformer().getTransformedValue(maxY - yStep, reference);
            double value2 = priceAxisConverter.getValueTransformer().getTransformedValue(maxY, reference);
            // Font size is capped by the pixel height of the top price step and by three columns.
            // Example: a 12 px step, xStep 10 and fontScale 0.8 give min(12, 30)*0.8 = 9.6, so
            // font size 9 unless the maximum font size is smaller.
            double size1 = Math.min(priceAxisConverter.convertPriceToPixelsAsDouble(value1) -
                priceAxisConverter.convertPriceToPixelsAsDouble(value2), xStep * 3);
            int newFontSize = (int) Math.min(size1 * fontScale,
                com.fenvetro.dxchartpro.util.ChartProfileUtils.getMaxFontSize());
            bars.setFont(new ChartFont(newFontSize));
            // The bold font is one size larger, so negative entries stand out.
            bold.setFont(new ChartFont(newFontSize + 1, ChartFontStyle.BOLD));

            drawOpenCloseMarkers(
                bold, profileValue, priceAxisConverter, reference, settings,  x, xStep, endX);

            drawMarketProfileBars(bars, bold, profileValue, priceAxisConverter, reference, x, xStep);
        }
    }

    private static void drawMarketProfileBars(ChartCanvas bars, ChartCanvas bold, MonkeyBarsProfileValue profileValue,
                                              PriceAxisConverter priceAxisConverter, double priceReference, double startX, double xStep) {
        // A third of the font height lowers the baseline from the row centre so the digit looks
        // vertically centred. When that third is under one pixel, only dots are painted.
        final double heightDiv3 = bars.getFontMetrics().getHeight() / 3.0;
        final boolean paintDots = heightDiv3 < 1.0;
        ChartCanvas canvas;
        for (int barIndex = 0; barIndex < profileValue.getProfileItemsCount(); barIndex++) {
            int[] numbers = profileValue.getBarItems(barIndex);
            if (numbers.length == 0)
                continue;
            // The row's top and bottom edges come from the row helpers, and y is placed relative
            // to their midpoint.
            double startY = ChartProfileUtils.calculateTopY(priceAxisConverter, priceReference, profileValue, barIndex);
            int x = (int) (startX + xStep / 2);
            double endY = ChartProfileUtils.calculateBottomY(priceAxisConverter, priceReference, profileValue, barIndex);
            int y = (int) ((startY + endY) / 2 + heightDiv3);
            for (int number : numbers) {
                // Negative entries are painted bold. The sign is dropped for both the colour and
                // the digit, and the digit is the last decimal digit of the value.
                canvas = (number < 0) ? bold : bars;
                int colorValue = (Math.abs(number) - 1) / 10 % MONKEY_COLORS.length;
                canvas.setColor(MONKEY_COLORS[colorValue]);
                if (paintDots) {
                    canvas.drawRect(x, y, 1,  1);
                } else {
                    canvas.drawString(String.valueOf(Math.abs(number) % 10), x, y);
                }
                // Each entry moves one column right, truncated to whole pixels.
                x +=  (int) xStep;
            }
        }
    }

    private static void drawOpenCloseMarkers(ChartCanvas g, MonkeyBarsProfileValue profileValue, PriceAxisConverter priceAxisConverter,
                                             double priceReference, ChartProfileSettings settings, double x, double xStep, int endX) {
        // Combines the profile opacity with the fixed 0.8 that the initial-balance strip also
        // uses.
        g.setComposite(profileValue.getOpacity(), 0.8);

        // Markers are one row high, but never taller than the font height plus 4 px.
        int sizeY = Math.min(ChartProfileUtils.calculateBarHeight(priceAxisConverter, priceReference, profileValue),
            g.getFontMetrics().getHeight() + 4);
        ChartColor openColor = profileValue.getOpenColor() != null ?
            profileValue.getOpenColor() : settings.getOpenColor();

        if (openColor != null) {
            g.setColor(openColor);
            int barCenter = (int) (x + xStep / 2);
            int digitWidth = g.getFontMetrics().charWidth('9');
            // The square is as wide as it is high, unless the column is narrower.
            int sizeX = xStep > sizeY ? sizeY : (int) Math.round(xStep);
            // Centres the square on the digit drawn from barCenter. With barCenter 100, sizeX 14
            // and digit width 8, startX is 97, covering 97 to 111 around the digit at 100 to 108.
            // A square no wider than the digit starts at barCenter.
            int startX = sizeX <= digitWidth ? barCenter :
                barCenter - (sizeX - digitWidth) / 2;
            int openIndex = ChartProfileUtils.getIndexByPrice(profileValue, profileValue.getOpen());
            double y = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, openIndex);
            int startY = (int) (y - sizeY/2);
            g.fillRect(startX, startY, sizeX, sizeY);
        }

        ChartColor closeColor = profileValue.getCloseColor() != null ?
            profileValue.getCloseColor() : settings.getCloseColor();

        if (closeColor != null) {
            g.setColor(closeColor);
            int index = ChartProfileUtils.getIndexByPrice(profileValue, profileValue.getClose());
            double y = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, index);
            int halfSize = sizeY / 2;
            // A triangle with its vertical edge on the profile's right end and its tip halfSize
            // pixels to the left, level with the centre of the close row.
            g.fillPolygon(
                new int[] {endX, endX - halfSize, endX},
                new int[] {(int) y - halfSize, (int) y, (int) y + halfSize});
        }
    }

    private static void drawInitialBalance(ChartCanvas g, MonkeyBarsProfileValue profileValue, PriceAxisConverter priceAxisConverter,
                                           double priceReference, ChartProfileSettings settings, int x) {
        ChartColor ibColor = profileValue.getInitialBalanceColor() != null ?
            profileValue.getInitialBalanceColor() : settings.getIbColor();
        // Nothing is drawn when neither the profile nor the settings give a colour, or when the
        // profile hides its initial balance.
        if (ibColor == null || !profileValue.isShowInitialBalance())
            return;

        g.setComposite(profileValue.getOpacity(), 0.8);
        int barHeight =
            ChartProfileUtils.calculateBarHeight(priceAxisConverter, priceReference, profileValue);
        // The strip is 5 percent of a row height and at least 1 px wide; a 30 px row gives 2 px.
        int width = (int) Math.max(1, Math.round(barHeight * 0.05));

        int minIBIndex = profileValue.getMinInitialBalanceIndex();
        int maxIBIndex = profileValue.getMaxInitialBalanceIndex();

        double lowY = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, minIBIndex);
        double topY = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, maxIBIndex);

        double halfYStep = barHeight / 2.0;
        // Extends half a row beyond the centres of the highest and lowest initial-balance rows, so
        // both rows are fully covered.
        int startY = (int) (topY - halfYStep);
        int endY = (int) (lowY + halfYStep);
        // Leaves a 1 px gap between the strip and the x passed in.
        int startX = x - width - 1;
        g.setColor(ibColor);
        g.fillRect(startX, startY, width, endY - startY);
    }
}
