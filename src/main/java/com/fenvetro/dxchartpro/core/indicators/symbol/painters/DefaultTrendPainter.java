/*
 * Reuses the candle painter for trend bars, swapping in the TREND tick strategy and its own fill
 * rule. Only candles closing below their open are filled, with the fill colour paired to whichever
 * uptick, downtick or neutral colour the border resolves to, and null otherwise.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TrendSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class DefaultTrendPainter extends DefaultCandlePainter<TrendSettingsModel> {

    public DefaultTrendPainter(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    protected OhlcTickCalculationStrategy getTickStrategy() {
        return OhlcTickCalculationStrategy.TREND;
    }

    @Override
    protected @Nullable ChartColor getFillColor(TrendSettingsModel settings, Ohlc candle, ValueList<? extends Ohlc> plotValues, int i) {
        ChartColor borderColor = settings.getFinalColor(plotValues, i, getTickStrategy(), false);
        // A neutral border is filled with the neutral colour itself, and a border matching none of
        // the three colours yields null.
        if (candle.getClose() < candle.getOpen()) {
            if (Objects.equals(borderColor, settings.getUptickColor())) {
                return settings.getUptickFillColor();
            } else if (Objects.equals(borderColor, settings.getDowntickColor())) {
                return settings.getDowntickFillColor();
            } else if (Objects.equals(borderColor, settings.getNeutralColor())) {
                return settings.getNeutralColor();
            }
        }
        return null;
    }
}
