package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.MainSeriesReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartController;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.glossary.PriceIncrements;

import java.awt.Component;

/**
 * Price helpers for mouse handling on the main subgraph of a trading chart, all rounded to the
 * instrument's price increments.
 */
public class TradingMouseUtils {

    private final TradingChartController controller;

    public TradingMouseUtils(TradingChartController controller) {
        this.controller = controller;
    }

    /**
     * Converts a pixel row to a value on the main price axis, turns it back into the real price
     * against the reference price, then snaps it to the nearest valid increment.
     */
    public double getPriceAtY(int y) {
        final AxisConvertersAndModels convertersAndModels = controller.getMainSubgraphController().getConvertersAndModels();
        final PriceAxisModel model = convertersAndModels.getPriceAxisModel();
        final PriceAxisConverter converter = convertersAndModels.getPriceAxisConverter();
        double price = model.getGenerator().getLogic().convertPixelsToPrice(converter, y);
        price = converter.getValueTransformer().getOriginalValue(price, getReferencePrice());
        return getPriceIncrements().roundPrice(price);
    }

    /**
     * Returns current market price.
     * If there are no market data returns <code>NaN</code>.
     * <p>
     * This price is rounded to be integral multiple of the price increment for the instrument.
     *
     * @return Current market price rounded to be integral multiple of the price increment.
     */
    public double getCurrentMarketPrice() {
        final ChartData<Component> chartData = controller.getModel().getData();
        final ValueList<ChartCandle> candles = chartData.getAllCandles();
        int lastCandleIndex = chartData.getLastRealCandleIndex();
        // A negative index means there is no real candle yet, so NaN is returned instead of
        // reading a candle.
        if (lastCandleIndex < 0) {
            return Double.NaN;
        }
        final Candle lastCandle = candles.getElement(lastCandleIndex).getOhlc();
        return getPriceIncrements().roundPrice(lastCandle.getClose());
    }

    public PriceIncrements getPriceIncrements() {
        return controller.getModel().getData().getInstrument().getPriceIncrements();
    }

    /**
     * A new provider is built per call, so the value always reflects the current chart data.
     */
    public double getReferencePrice() {
        final ReferencePriceProvider referencePriceProvider = new MainSeriesReferencePriceProvider(controller.getModel().getData());
        return referencePriceProvider.getReferencePrice();
    }
}
