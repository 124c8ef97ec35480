/*
 * Base painter for a drawing tied to one trading. Subclasses add active and faded paint passes
 * beside the regular one, the description text comes from the paint strategy, and painters are
 * ordered by their model's price.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.impl.CommonDrawingPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.trading.drawing.TradingDrawingModel;

/**
 * Painter of a trading drawing at one price; the paint strategy draws it regular, active or faded.
 */
public abstract class AbstractTradingPainter<T extends Trading, M extends TradingDrawingModel<T>,
        P extends AbstractTradingPainter<T, M, P>> extends CommonDrawingPainter<M, P> {

    /**
     * Paint strategy that both describes the trading and draws it; subclasses call it from each of
     * their paint methods.
     */
    protected final ChartTradingPaintStrategy tradingPainter;

    protected AbstractTradingPainter(M model, ChartTradingPaintStrategy tradingPainter) {
        super(model, 1);
        this.tradingPainter = tradingPainter;
    }

    public abstract void paintActive(ChartCanvas g, ChartData<?> data, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter);

    public abstract void paintFaded(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo);

    @Override
    public String getDescription(boolean withIcon, PriceFormatter priceFormatter, String suffix) {
        // Ignores withIcon and suffix; the text is only the strategy's description of this model's
        // trading.
        return tradingPainter.getDescription(getModel().getTrading(), priceFormatter);
    }

    /**
     * Higher prices first, as the price level painters sort.
     */
    @Override
    public int compareTo(P o) {
        // The arguments are swapped so that higher prices come first. For example, with prices 105
        // and 100, the 105 painter gets a negative result and goes first. Double.compare ranks NaN
        // above every number, so painters with a NaN price sort before all others.
        return Double.compare(o.getModel().getPrice(), getModel().getPrice());
    }
}
