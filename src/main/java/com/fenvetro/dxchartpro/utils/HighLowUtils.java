/*
 * Draws an indicator's highest and lowest values as labelled balloons on the chart canvas.
 * drawHighLowBubbles reads the min and max prices and their bar indices from a MinMaxPair. It
 * formats each price with one format built from the price axis configuration. It then places a
 * balloon at that bar's median x and the price's pixel y: the low goes below in the DOWN color,
 * and the high goes above in the UP color. A negative index skips that balloon, so either one can
 * appear alone.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubblePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.text.NumberFormat;

/**
 * The util class that contains the common methods for drawing indicator's high low values.
 */
public final class HighLowUtils {

    /**
     * Draw balloons with high and low values.
     */
    public static <S extends SymbolSettingsModel> void drawHighLowBubbles(ChartCanvas g, S settings,
                                                                          MinMaxPair highLowPair,
                                                                          TimeAxisConverter timeConverter,
                                                                          PriceAxisConverter priceConverter) {
        NumberFormat priceFormat = PriceFormatUtils.createPriceFormat(priceConverter.getModel().getConfiguration());
        // A default ChartBubbleSettings is created here only to supply the font size shared by
        // both balloons.
        ChartBubbleSettings bubbleSettings = new ChartBubbleSettings();

        // A negative index marks that no low exists, so no balloon is drawn. Index 0 is still a
        // valid bar.
        if (highLowPair.getMinIndex() >= 0) {
            // The label is the localized low word, a space, and then the price formatted by the
            // axis-based format.
            String text = L10N.getMessage(IndicatorsMessageBundle.LOW_BUBBLE) + " " +
                    priceFormat.format(highLowPair.getMin());
            double x = timeConverter.convertBarMedianToPixels(highLowPair.getMinIndex());
            double y = ChartConverter.convertPriceToPixels(highLowPair.getMin(), priceConverter, priceConverter);
            // The low balloon takes the symbol's DOWN tick color and the high balloon the UP
            // color, both requested with the true flag.
            ChartColor lowColor = settings.getColor(OhlcTickType.DOWN, true);
            // BELOW placement hangs the balloon under the low point. The style, the null argument
            // and the true flag match the high balloon's call.
            ChartBubblePainter.drawBalloon(g, lowColor,
                    x, y, text,
                    IndicatorChartBubblePlacement.BELOW,
                    bubbleSettings.getFontSize(),
                    IndicatorChartBubbleStyle.BUBBLE, null, true);
        }

        // Max is checked independently of min, so a missing low does not suppress the high
        // balloon.
        if (highLowPair.getMaxIndex() >= 0) {
            String text = L10N.getMessage(IndicatorsMessageBundle.HIGH_BUBBLE) + " " +
                    priceFormat.format(highLowPair.getMax());
            double x = timeConverter.convertBarMedianToPixels(highLowPair.getMaxIndex());
            double y = ChartConverter.convertPriceToPixels(highLowPair.getMax(), priceConverter, priceConverter);
            ChartColor highColor = settings.getColor(OhlcTickType.UP, true);
            // ABOVE placement mirrors the low balloon and keeps the high label over its price
            // point.
            ChartBubblePainter.drawBalloon(g, highColor,
                    x, y, text,
                    IndicatorChartBubblePlacement.ABOVE,
                    bubbleSettings.getFontSize(),
                    IndicatorChartBubbleStyle.BUBBLE, null, true);
        }
    }

    private HighLowUtils() {
        // Throwing also blocks construction through reflection, which the private modifier alone
        // does not stop.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
