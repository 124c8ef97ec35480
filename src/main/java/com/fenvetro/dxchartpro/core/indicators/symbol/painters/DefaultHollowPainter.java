/*
 * Candle painter variant that leaves rising candles hollow. Drawing is inherited unchanged. It
 * only switches the colour strategy to HOLLOW and drops the body fill when close exceeds open, so
 * such candles show just their outline and wicks.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HollowSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.Nullable;

/**
 *{@link DefaultHollowPainter} class is a {@link PlotPainter} which draws an OHLC value in the form of a hollow candle
 */
public class DefaultHollowPainter extends DefaultCandlePainter<HollowSettingsModel> {

    public DefaultHollowPainter(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    protected OhlcTickCalculationStrategy getTickStrategy() {
        return OhlcTickCalculationStrategy.HOLLOW;
    }

    @Override
    protected @Nullable ChartColor getFillColor(HollowSettingsModel settings, Ohlc candle, ValueList<? extends Ohlc> plotValues,
                                                int i) {
        // Compares raw prices, not transformed ones. A null fill makes the inherited paint skip
        // fillRect while still drawing the outline.
        return candle.getClose() > candle.getOpen() ? null : super.getFillColor(settings, candle, plotValues, i);
    }
}
