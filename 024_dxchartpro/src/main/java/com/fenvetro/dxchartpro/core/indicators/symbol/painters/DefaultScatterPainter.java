/*
 * Draws one filled circle per element, centred at the bar's median x and at the y of its
 * transformed value. Each circle is coloured per element with the SCATTER strategy. Its diameter
 * comes from the shared ChartSettings. Elements whose transformed value is NaN are skipped and
 * leave a gap.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * <p>Default painter for Scatter graph type
 */
public class DefaultScatterPainter extends ContinuousSymbolPainter<ScatterSettingsModel> {

    private final ChartSettings chartSettings;

    public DefaultScatterPainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ScatterSettingsModel settings, ReferencePriceProvider priceProvider) {
        // The reference price, transformer and size are fetched once and reused for every element.
        double referencePrice = priceProvider.getReferencePrice();
        PriceAxisValueTransformer valueTransformer = priceConverter.getValueTransformer();
        int to = plotValues.getCount();
        // Because size / 2 is integer division, an odd size such as 7 gives a 3-pixel shift, so
        // the box spans x-3 to x+3.
        int size = this.chartSettings.getScatterSize();
        for (int i = 0; i < to; i++) {
            // A NaN result here means nothing is drawn for that element.
            double close = valueTransformer.getTransformedValue(getValue(plotValues, i), referencePrice);
            if (Double.isNaN(close)) {
                continue;
            }
            int y = (int) priceConverter.convertPriceToPixelsAsDouble(close);
            int x = (int) timeConverter.convertBarMedianToPixels(i);
            // The false flag is passed unchanged for every point.
            g.setColor(settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.SCATTER, false));
            // fillOval places its bounding box's top-left corner at the given point, so the box is
            // shifted by half its size to centre the circle on the median/price point.
            g.fillOval(x - size / 2, y - size / 2, size, size);
        }
    }
}
