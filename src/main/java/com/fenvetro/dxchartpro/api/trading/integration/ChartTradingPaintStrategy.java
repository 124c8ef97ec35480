package com.fenvetro.dxchartpro.api.trading.integration;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingType;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartGraphicExtension;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.Collection;
import java.util.Map;

/**
 * Paints trading actions and the labels pane; each draw call returns the shapes it painted, keyed
 * by the action they belong to, for hit tests.
 */
public interface ChartTradingPaintStrategy {

    /**
     * Key of the band that spans a whole active group; it belongs to no action and is compared by
     * identity.
     */
    ChartTradingActionKey WHOLE_ACTIVE_AREA_KEY = new ChartTradingActionKey() {
        @Override
        public ChartTradingType getType() {
            // A null type means this key is neither order nor position, and a switch on it throws
            // NullPointerException.
            return null;
        }
    };

    /**
     * The returned map holds the painted shapes under their action keys. A band over the whole
     * active group goes under WHOLE_ACTIVE_AREA_KEY.
     */
    Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawRegular(ChartCanvas g, int labelsPaneX,
            int labelsPaneWidth, Trading trading, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider provider);

    /**
     * Same contract as drawRegular, for the group being worked on.
     */
    Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(ChartCanvas g, int labelsPaneX,
            int labelsPaneWidth, Trading trading, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider provider);

    /**
     * Same contract as drawRegular. Shapes returned here are still used for hit tests.
     */
    Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawFaded(ChartCanvas g, int labelsPaneX,
            int labelsPaneWidth, Trading trading, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider provider);

    void drawTradingLabelsPan(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, int height, boolean active);

    /**
     * Prices in the text follow the given formatter.
     */
    String getDescription(Trading trading, PriceFormatter priceFormatter);
}
