/*
 * Paints collapsed tradings by passing the paint strategy the model's trading, the label pane's
 * position and width, the axis converters and a reference price provider built over the chart
 * data. The three methods differ only in which draw call they make and where the converters come
 * from.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.MainSeriesReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.trading.drawing.CollapsedTradingsModel;

/**
 * Painter of collapsed tradings through the paint strategy.
 */
public class CollapsedTradingsPainter extends AbstractTradingPainter<Trading, CollapsedTradingsModel, CollapsedTradingsPainter> {

    public CollapsedTradingsPainter(CollapsedTradingsModel model, ChartTradingPaintStrategy tradingPainter) {
        super(model, tradingPainter);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // The regular pass takes both converters from drawingInfo. A new reference price provider
        // is built on each call from the data being painted.
        tradingPainter.drawRegular(g, getModel().getLabelPosition(), getModel().getLabelWidth(), getModel().getTrading(),
                drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter(), new MainSeriesReferencePriceProvider(data));
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter) {
        // The active pass gets the converters as arguments instead of from a DrawingInfo;
        // otherwise it hands over the same values as paint.
        tradingPainter.drawActive(g, getModel().getLabelPosition(), getModel().getLabelWidth(), getModel().getTrading(),
                timeAxisConverter, priceAxisConverter, new MainSeriesReferencePriceProvider(data));
    }

    @Override
    public void paintFaded(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Same as paint except that it calls drawFaded.
        tradingPainter.drawFaded(g, getModel().getLabelPosition(), getModel().getLabelWidth(), getModel().getTrading(),
                drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter(), new MainSeriesReferencePriceProvider(data));
    }
}
