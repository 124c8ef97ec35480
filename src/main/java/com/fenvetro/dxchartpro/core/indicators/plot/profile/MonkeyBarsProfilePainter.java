/*
 * Paints profiles whose rows are drawn as colored digits, one column per item, along with
 * value-area, POC, initial-balance and open/close overlays. paint walks every absolute element up
 * to the end of the visible range and skips elements that are not MonkeyBarsProfileValue or have
 * zero max bar length. For each remaining profile it derives the horizontal span and column step,
 * then draws in a fixed order: value area and its border, POC, initial balance, markers, digits.
 * Three canvases share the work: g for areas, bars for normal digits, bold for negative items and
 * markers. All three get the profile's opacity, and the digit fonts are resized for each profile.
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
     * There are ten colors. An item's color comes from (abs(number) - 1) / 10 modulo 10, so items
     * 1–10 use the first entry, 11–20 the second, and 101 wraps back to the first.
     */
    private static final ChartColor MONKEY_COLORS[] = new ChartColor[]{
        ChartColor.valueOf(Color.MAGENTA),
        ChartColor.valueOf(8, 143, 8),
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
                      PriceAxisConverter priceAxisConverter, ChartProfileSettings settings,
                      ReferencePriceProvider referencePriceProvider) {
        // Casting the list means any plotValues that is not a ChartProfile raises
        // ClassCastException.
        ChartProfile data = (ChartProfile) plotValues;
        int to = data.getCount();
        double reference = referencePriceProvider.getReferencePrice();
        double defaultXStep = timeAxisConverter.getStep();
        ChartCanvas bars = g.create();
        ChartCanvas bold = bars.create();
        // Converts a pixel height into a font size. For example, font size 12 with line height 15
        // gives 0.8, so a 20 px row later yields size 16 (capped by the max font size).
        double fontScale = (double)g.getFont().getSize() / g.getFontMetrics().getHeight();
        // The loop starts at absolute index 0, not at the first visible one, so profiles that
        // begin left of the view are still visited and can paint their extent into it.
        for (int i = 0; i < data.visualToAbsoluteIndex(to); i++) {
            ChartProfileData element = data.getElementAbsolute(i);
            if (element == null || !(element.getValue() instanceof MonkeyBarsProfileValue)) {
                continue;
            }

            MonkeyBarsProfileValue profileValue = (MonkeyBarsProfileValue) element.getValue();
            if (profileValue.getMaxBarLength() != 0) {
                int visualIndex = data.absoluteToVisualIndex(i);
                double x = timeAxisConverter.convertBarMedianToPixels(visualIndex);
                // An expanding profile stretches to the last bar of the full data; otherwise it
                // ends at its own last index. Width runs from the start bar's median to that bar's
                // end.
                int lastBarIndex = element.getOnExpansion() ? data.getFullCount() - 1 : profileValue.getLastIndex();
                int endX = (int) timeAxisConverter.convertBarEndToPixels(data.absoluteToVisualIndex(lastBarIndex));
                int width = endX - (int) x;
                setOpacity(g, profileValue);
                setOpacity(bars, profileValue);
                setOpacity(bold, profileValue);

                // A color set on the profile value wins over the settings color; the same fallback
                // is used for open, close and initial-balance colors.
                ChartColor vaColor = profileValue.getVaColor() != null ? profileValue.getVaColor() : settings.getVaColor();
                drawValueArea(g, profileValue, priceAxisConverter, reference, settings, (int)x, width, vaColor);
                drawValueAreaBorder(g, profileValue, priceAxisConverter, reference, profileValue.getHighVaIndex(), profileValue.getLowVaIndex(), (int)x, width, vaColor);

                drawPocArea(g, profileValue, priceAxisConverter, reference, settings, (int) x, width);

                // The column step never drops below the time axis bar step.
                double xStep = Math.max(ChartProfileUtils.calculateXStep(timeAxisConverter, profileValue, visualIndex), defaultXStep);
                drawInitialBalance(g, profileValue, priceAxisConverter, reference, settings, (int)(x + xStep / 2.0));

                double yStep = profileValue.getPriceStep();
                double maxY = profileValue.getMaxPrice();
                // Measures the pixel height of one price step at the top of the profile. This
                // height, capped at three column steps, becomes the target font height.
                double value1 = priceAxisConverter.getValueTransformer().getTransformedValue(maxY - yStep, reference);
                double value2 = priceAxisConverter.getValueTransformer().getTransformedValue(maxY, reference);
                double fontHeight = Math.min(priceAxisConverter.convertPriceToPixels(value1) - priceAxisConverter.convertPriceToPixels(value2), xStep * 3.0);
                // As we make fontSize fontHeight we need to make sure that font width fits in xStep.
                int newFontSize = (int)Math.min(fontHeight * fontScale, com.fenvetro.dxchartpro.util.ChartProfileUtils.getMaxFontSize());
                bars.setFont(new ChartFont(newFontSize));
                // Bold text is one point larger so negative items stand out.
                bold.setFont(new ChartFont(newFontSize + 1, ChartFontStyle.BOLD));

                // Markers are drawn before the digits, so digits end up on top of them.
                drawOpenCloseMarkers(bold, profileValue, priceAxisConverter, reference, settings, x, xStep, endX);
                drawMarketProfileBars(bars, bold, profileValue, priceAxisConverter, reference, x, xStep);
            }
        }
    }

    private static void drawMarketProfileBars(ChartCanvas bars, ChartCanvas bold, MonkeyBarsProfileValue profileValue, PriceAxisConverter priceAxisConverter, double priceReference, double startX, double xStep) {
        // One third of the line height serves twice: as the threshold below which dots replace
        // digits, and as the baseline offset. For example, a 2 px line gives 0.67 and so dots.
        double heightDiv3 = bars.getFontMetrics().getHeight() / 3.0;
        // If bars size less then 1px then just draw dotted shape
        boolean paintDots = heightDiv3 < 1.0;

        for (int barIndex = 0; barIndex < profileValue.getProfileItemsCount(); barIndex++) {
            int[] numbers = profileValue.getBarItems(barIndex);
            if (numbers.length == 0) continue;
            double startY = ChartProfileUtils.calculateTopY(priceAxisConverter, priceReference, profileValue, barIndex);
            // draw characters in the middle of the interval
            int x = (int) (startX + xStep / 2.0), y;
            
            double endY = ChartProfileUtils.calculateBottomY(priceAxisConverter, priceReference, profileValue, barIndex);
            // The baseline is the row's vertical middle plus a third of the line height, which
            // roughly centers the glyph in the row.
            y = (int) ((startY + endY) / 2.0 + heightDiv3);
            
            for (int number : numbers) {
                ChartCanvas canvas = (number < 0) ? bold : bars;   // negative items are drawn bold
                // Example: item 23 gives (22 / 10) % 10 = 2, the third color, and is drawn as the
                // digit 3.
                int colorValue = ((Math.abs(number) - 1) / 10 % MONKEY_COLORS.length);
                canvas.setColor(MONKEY_COLORS[colorValue]);
                if (paintDots) {
                    canvas.drawRect(x, y, 1, 1);
                } else {
                    canvas.drawString(String.valueOf(Math.abs(number) % 10), x, y);
                }
                // Each item moves one column right; xStep is truncated, so fractional steps
                // accumulate leftward drift.
                x += (int) xStep;
            }
        }
    }

    private static void drawOpenCloseMarkers(ChartCanvas g, MonkeyBarsProfileValue profileValue, PriceAxisConverter priceAxisConverter,
                                             double priceReference, ChartProfileSettings settings, double x, double xStep,
                                             int endX) {
        g.setComposite(profileValue.getOpacity(), 0.8);
        // Marker height is the smaller of the row height and the line height plus 4.
        int sizeY = Math.min(ChartProfileUtils.calculateBarHeight(priceAxisConverter, priceReference, profileValue), g.getFontMetrics().getHeight() + 4);
        ChartColor openColor = profileValue.getOpenColor() != null ? profileValue.getOpenColor() : settings.getOpenColor();
        if (openColor != null) {
            g.setColor(openColor);
            int sizeX;
            int barCentre = (int)(x + xStep / 2.0);
            int digitWidth = g.getFontMetrics().charWidth('9');
            // The open marker is square at sizeY, or narrowed to the rounded column step when
            // columns are narrower.
            sizeX = xStep > sizeY ? sizeY : (int) Math.round(xStep);
            // A marker wider than a digit shifts left by half the excess to center on the digit
            // drawn at barCentre. For example, sizeX 14 and digitWidth 8 start 3 px left of it.
            int startX = sizeX <= digitWidth ? barCentre : barCentre - (sizeX - digitWidth) / 2;
            int openIndex = ChartProfileUtils.getIndexByPrice(profileValue, profileValue.getOpen());
            double y = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, openIndex);
            int startY = (int) (y - sizeY / 2);
            g.fillRect(startX, startY, sizeX, sizeY);
        }
        ChartColor closeColor = profileValue.getCloseColor() != null ? profileValue.getCloseColor() : settings.getCloseColor();
        if (closeColor != null) {
            g.setColor(closeColor);
            int closeIndex = ChartProfileUtils.getIndexByPrice(profileValue, profileValue.getClose());
            double y = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, closeIndex);
            int halfSize = sizeY / 2;
            // The close marker is a triangle with its vertical edge on endX and its tip halfSize
            // pixels to the left, at the close row's middle.
            g.fillPolygon(new int[] {endX, endX - halfSize, endX}, new int[] {(int) y - halfSize, (int) y, (int) y + halfSize});
        }
    }

    private static void drawInitialBalance(ChartCanvas g, MonkeyBarsProfileValue profileValue, PriceAxisConverter priceAxisConverter,
                                           double priceReference, ChartProfileSettings settings, int x) {
        ChartColor ibColor = profileValue.getInitialBalanceColor() != null ? profileValue.getInitialBalanceColor() : settings.getIbColor();
        // The strip is drawn only when a color resolves and the profile enables initial balance.
        if (ibColor != null && profileValue.isShowInitialBalance()) {
            g.setComposite(profileValue.getOpacity(), 0.8);
            int barHeight = ChartProfileUtils.calculateBarHeight(priceAxisConverter, priceReference, profileValue);
            // Strip width is 5% of the row height, at least 1 px; for example, a 30 px row rounds
            // 1.5 up to 2.
            int width = (int) Math.max(1, Math.round(barHeight * 0.05));
            int minIBIndex = profileValue.getMinInitialBalanceIndex();
            int maxIBIndex = profileValue.getMaxInitialBalanceIndex();
            double lowY = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, minIBIndex);
            double topY = ChartProfileUtils.calculateMidY(priceAxisConverter, priceReference, profileValue, maxIBIndex);
            // The span reaches half a row above the top IB row's middle and half a row below the
            // bottom one, so both end rows are fully covered.
            int startY = (int) (topY - barHeight / 2.0);
            int endY = (int) (lowY + barHeight / 2.0);
            // x is the first column's center; the strip ends one pixel before it.
            int startX = x - width - 1;
            g.setColor(ibColor);
            g.fillRect(startX, startY, width, endY - startY);
        }
    }
}
