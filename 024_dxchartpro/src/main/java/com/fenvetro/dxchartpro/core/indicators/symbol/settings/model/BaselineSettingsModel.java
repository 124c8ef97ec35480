/*
 * Colors a baseline chart's price axis bubble by where the candle's close sits against the
 * baseline, using the uptick, downtick and neutral colors read from a BaselineStyle; every other
 * color lookup is inherited from the three-color base model.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBaselinePainter;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BaselineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;

/**
 * Model with 3 colors, which adds a color of candle with its current closing price.
 */
public class BaselineSettingsModel extends SymbolSettings3ColorsModel {

    /**
     * Passes BASELINE as the representation, so getRepresentation reports this model as a baseline
     * one.
     */
    public BaselineSettingsModel(BaselineStyle style) {
        super(OhlcRepresentation.BASELINE,
            style.getUptickColor(),
            style.getDowntickColor(),
            style.getNeutralColor()
        );
    }

    @Override
    public ChartColor getAxisBubbleColor(ChartSettings chartSettings,
                                         PriceAxisConverter converter,
                                         @NotNull ValueList<? extends Ohlc> ohlcs,
                                         int index,
                                         @NotNull OhlcTickCalculationStrategy ohlcTickCalculationStrategy,
                                         boolean isVisible)
    {
        // Only the element at index is read, not the previous one as getFinalColor does, and a
        // missing element gives the neutral color.
        Ohlc prevOhlc = ohlcs.getElement(index);
        if (prevOhlc == null) {
            return neutralColor;
        }
        double baselineY = DefaultBaselinePainter.getBaselineY(chartSettings, converter);
        double y = converter.convertPriceToPixelsAsDouble(prevOhlc.getClose());
        // Both values are pixel coordinates, so the test is in screen space: with baselineY 200, a
        // close at pixel 250 yields downtick, at 150 uptick, and at exactly 200 neutral.
        return y > baselineY ? downtickColor : y < baselineY ? uptickColor : neutralColor;
    }
}
