package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;

/**
 * Reference price of the main series: the close of its first candle that has one, as the main
 * symbol indicator takes it.
 */
public class MainSeriesReferencePriceProvider implements ReferencePriceProvider {
    private final ChartData<?> data;

    public MainSeriesReferencePriceProvider(ChartData<?> data) {
        this.data = data;
    }

    /**
     * Candles that are null or have a NaN close are skipped. NaN is returned when the series is
     * empty or no candle has a close.
     */
    @Override
    public double getReferencePrice() {
        ValueList<ChartCandle> candles = data.getAllCandles();
        for (int i = 0; i < candles.getCount(); i++) {
            ChartCandle candle = candles.getElement(i);
            double value = candle != null ? candle.getClose() : Double.NaN;
            if (!Double.isNaN(value)) {
                return value;
            }
        }
        return Double.NaN;
    }
}
