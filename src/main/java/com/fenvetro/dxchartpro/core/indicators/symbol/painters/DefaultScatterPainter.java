/*
 * Draws one filled dot per plot element at its bar's median and its transformed value, using the
 * neutral colour from the settings and a dot size from the chart settings. The colour is set once
 * before the loop, and elements whose transformed value is NaN are skipped, which leaves gaps.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public class DefaultScatterPainter extends ContinuousSymbolPainter<ScatterSettingsModel> {
    private final ChartSettings chartSettings;

    public DefaultScatterPainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                      ScatterSettingsModel settings, ReferencePriceProvider priceProvider) {
        double referencePrice = priceProvider.getReferencePrice();
        PriceAxisValueTransformer valueTransformer = priceConverter.getValueTransformer();
        int to = plotValues.getCount();
        g.setColor(settings.getColor(OhlcTickType.NEUTRAL, false));
        // This is the width and height of the dot's box; for an odd size such as 5 the integer
        // half is 2, so the dot spans x - 2 to x + 2.
        int size = chartSettings.getScatterSize();
        for (int i = 0; i < to; i++) {
            // The plotted value comes from the inherited getValue and is transformed against the
            // reference price fetched once before the loop.
            double close = valueTransformer.getTransformedValue(getValue(plotValues, i), referencePrice);

            if (!Double.isNaN(close)) {
                int y = (int) priceConverter.convertPriceToPixels(close);
                int x = (int) timeConverter.convertBarMedianToPixels(i);
                // fillOval takes the top-left corner of the dot's box, so the box is shifted by
                // half its size to centre the dot on the median and price point.
                g.fillOval(x - size / 2, y - size / 2, size, size);
            }
        }
    }
}
