/*
 * Paints trading actions such as orders and positions onto a chart canvas in regular, active or
 * faded style, and builds their localized label text. Each draw method returns a map from the
 * action's key to the graphic extensions it drew, so the caller learns where each action's
 * horizontal line and label rectangle ended up. A trading item of COLLAPSED type is never drawn
 * and yields an empty map. Active drawing is handed off to IfThenPainter or OCOPainter by trade
 * group type, while regular and faded drawing go straight through ChartTradingStrategyHelper.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingType;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartGraphicExtension;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartHorisontalLineExtension;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartRectangleExtension;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.TradingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.trading.theme.TradingTheme;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultChartTradingPaintStrategy implements ChartTradingPaintStrategy {

    @Override
    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawRegular(
            ChartCanvas g, int labelsPaneX , int labelsPaneWidth, Trading trading, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter, ReferencePriceProvider priceProvider) {
        // The map starts empty so that a collapsed item returns a usable, empty result rather than
        // null.
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        ChartTradingType tradingType = trading.getTradingType();
        if (tradingType == ChartTradingType.COLLAPSED) {
            return result;
        }
        // The line is drawn from the last visible candle's x position rather than across the full
        // width.
        final int endX = timeAxisConverter.getLastVisibleCandlePosition();
        // Any non-collapsed item must be a ChartTradingAction, or this cast throws
        // ClassCastException.
        ChartTradingAction tradingAction = (ChartTradingAction) trading;
        ChartColor chartColor = ChartTradingStrategyHelper.getChartColor(tradingAction);
        // drawLine returns the pixel y of the price line, which is kept so the line's extension
        // can record it.
        final int y = ChartTradingStrategyHelper.drawLine(g, endX, tradingAction,
                                                          chartColor, priceAxisConverter, priceProvider);

        ChartRectangle r = ChartTradingStrategyHelper.drawLabel(g,  labelsPaneX, labelsPaneWidth,
                                                                tradingAction, priceAxisConverter, priceProvider,
                                                                ChartTradingStrategyHelper.State.NORMAL);

        // Each action yields exactly two extensions under its key: the line at y and the label
        // rectangle.
        result.put(tradingAction.getKey(), Arrays.asList(new ChartHorisontalLineExtension(y),
                                                         new ChartRectangleExtension(r)));
        return result;
    }

    @Override
    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(
            ChartCanvas g, int labelsPaneX , int labelsPaneWidth, Trading trading, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter, ReferencePriceProvider priceProvider) {
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        ChartTradingType tradingType = trading.getTradingType();
        if (tradingType == ChartTradingType.COLLAPSED) {
            return result;
        }

        ChartTradingAction action = (ChartTradingAction)trading;
        ChartTradeGroup group = action.getTradeGroup();

        // The result comes entirely from the delegated painter; any group type not listed here
        // keeps the empty map.
        switch (group.getType()) {
            case IF_THEN_OCO:
            case POSITION:
            case IF_THEN:
            case SINGLE:
                result = IfThenPainter.drawActive(g, labelsPaneX, labelsPaneWidth, trading, timeAxisConverter,
                        priceAxisConverter, priceProvider);
                break;
            case OCO:
                result = OCOPainter.drawActive(g, labelsPaneX, labelsPaneWidth, trading, timeAxisConverter,
                        priceAxisConverter, priceProvider);
                break;
        }
        return result;
    }

    @Override
    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawFaded(
            ChartCanvas g, int labelsPaneX , int labelsPaneWidth, Trading trading, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter, ReferencePriceProvider priceProvider) {
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        ChartTradingType tradingType = trading.getTradingType();
        if (tradingType == ChartTradingType.COLLAPSED) {
            return result;
        }

        ChartTradingAction tradingAction = (ChartTradingAction) trading;
        final int endX = timeAxisConverter.getLastVisibleCandlePosition();
        // Same geometry as drawRegular, but the action's own color is replaced by the theme's
        // faded color and the label uses FADED state.
        final int y = ChartTradingStrategyHelper.drawLine(g, endX, tradingAction,
                TradingTheme.FADED_COLOR, priceAxisConverter, priceProvider);

        ChartRectangle r = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, labelsPaneWidth, trading,
                priceAxisConverter, priceProvider, ChartTradingStrategyHelper.State.FADED);

        result.put(tradingAction.getKey(), Arrays.asList(new ChartHorisontalLineExtension(y),
                new ChartRectangleExtension(r)));
        return result;
    }

    @Override
    public void drawTradingLabelsPan(ChartCanvas g, int labelsPaneX , int labelsPaneWidth, int height, boolean active) {
        // Only the alpha differs between active and inactive panes; the color is always the
        // theme's label pane color.
        int alpha = active ? ChartTradingStrategyHelper.ACTIVE_LABEL_PAN_ALPHA : ChartTradingStrategyHelper.LABEL_PAN_ALPHA;
        g.setColor(TradingTheme.LABEL_PAN_COLOR, alpha);
        // Fills a strip from y = 0 down to height, starting at labelsPaneX and spanning
        // labelsPaneWidth.
        g.fillRect(labelsPaneX, 0, labelsPaneWidth, height);
    }

    @Override
    public String getDescription(Trading trading,  PriceFormatter priceFormatter) {
        // The quantity is only shown for ChartTradingAction items that carry one; everything else
        // falls through to the price-only label.
        if(trading instanceof  ChartTradingAction) {
            ChartTradingAction tradingAction = (ChartTradingAction) trading;
            // The quantity's sign is dropped and it is passed as a double, so a quantity of -3
            // appears as 3.0.
            if(tradingAction.getQuantity() != null) return L10N.getMessage(TradingPaintersMessageBundle.TRADING_LABEL,
                   Math.abs(tradingAction.getQuantity().doubleValue()),
                   priceFormatter != null ? priceFormatter.format(trading.getPrice().doubleValue()) : trading.getPrice());
        }
        // An empty string takes the quantity slot; the price is formatted when a formatter is
        // given, otherwise the raw price object is passed.
        return L10N.getMessage(TradingPaintersMessageBundle.TRADING_LABEL, "",
         priceFormatter != null ? priceFormatter.format(trading.getPrice().doubleValue()) : trading.getPrice());
    }

}
