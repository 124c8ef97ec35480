/*
 * Paints the active state of a trading action that belongs to a trade group, and returns the
 * shapes it drew keyed by action so that clicks can be hit-tested later. If the group has a
 * master, it first fills a horizontal band covering the price range of the group, tinted with the
 * master's colour, and stores it under the whole-active-area key. Every other action in the group
 * then gets a normal line and label. The active action is drawn last with the active colour, a
 * label, a cancel button and, if modifiable, up and down arrows. All members are static and do
 * their drawing through ChartTradingStrategyHelper.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.GroupUtils;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartCancelButton;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartDownButton;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartGraphicExtension;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartHorisontalLineExtension;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartRectangleExtension;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartUpButton;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.trading.theme.TradingTheme;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class IfThenPainter {

    private IfThenPainter() {
    }

    public static Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(ChartCanvas g, int labelsPaneX,
            int labelsPaneWidth, Trading trading, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter, ReferencePriceProvider provider) {
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        final int endX = timeAxisConverter.getLastVisibleCandlePosition();
        // The argument must be a ChartTradingAction, or this cast throws ClassCastException; endX,
        // the last visible candle position, is where lines end and where the band stops.
        final ChartTradingAction action = (ChartTradingAction) trading;
        final ChartTradeGroup group = action.getTradeGroup();
        final Iterator<AbstractTradingAction> iterator = group.getMasters().iterator();

        // The band is painted only when the group has at least one master, and only the first
        // master's colour is used for it.
        if (iterator.hasNext()) {
            Trading master = iterator.next();
            // Starting min and max at the action's own price keeps it inside the band even if it
            // is not in the group's list. For example, an action at 101 with group prices 99 and
            // 103 gives a band from 99 to 103.
            double min = action.getPrice();
            double max = action.getPrice();
            for (Trading tradingAction : group.getTradingActions()) {
                if (min > tradingAction.getPrice()) {
                    min = tradingAction.getPrice();
                }
                if (max < tradingAction.getPrice()) {
                    max = tradingAction.getPrice();
                }
            }
            final ChartRectangle fillRect = fillActive(g, min, max, endX, master, priceAxisConverter);
            result.put(ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY, List.of(new ChartRectangleExtension(fillRect)));
        }

        // Other actions are drawn before the active one, so the active line and label paint over
        // them; equals() keeps the active action out of this pass.
        group.getTradingActions()
            .stream()
            .filter(a -> !a.equals(action))
            .forEach(a -> {
                                final ChartColor chartColor = ChartTradingStrategyHelper.getChartColor(a);
                final int lineY = ChartTradingStrategyHelper.drawLine(g, endX, a, chartColor, priceAxisConverter, provider);
                final ChartRectangle labelRect = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, labelsPaneWidth, a, priceAxisConverter,
                        provider, ChartTradingStrategyHelper.State.NORMAL);
                // The line and label shapes are recorded under the drawn action's key, so a later
                // hit test on either of them resolves to that action.
                ChartTradingStrategyHelper.updateResultList(result, a.getKey(), Arrays.asList(new ChartHorisontalLineExtension(lineY),
                        new ChartRectangleExtension(labelRect)));
        });

        final int lineY = ChartTradingStrategyHelper.drawLine(g, endX, action, TradingTheme.getActiveColor(), priceAxisConverter, provider);
        // The arrow buttons are positioned at this y, which is worked out relative to the group's
        // master.
        final int actionY = ChartTradingStrategyHelper.getActionY(priceAxisConverter, provider,
                GroupUtils.getMaster(group), action);
        final ChartRectangle labelRect = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter,
                provider, ChartTradingStrategyHelper.State.ACTIVE);
        final ChartRectangle cancelRect = ChartTradingStrategyHelper.drawCancelButton(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, provider,
                ChartTradingStrategyHelper.State.ACTIVE);
        // Arrow buttons exist only for modifiable actions; without them, the action's entry holds
        // just the line, label and cancel shapes.
        if ((action).isModifiable()) {
            final ChartRectangle arrowUpRect = ChartTradingStrategyHelper.drawArrowUpButton(g, labelsPaneX, actionY);
            final ChartRectangle arrowDownRect = ChartTradingStrategyHelper.drawArrowDownButton(g, labelsPaneX, actionY);
            ChartTradingStrategyHelper.updateResultList(result, action.getKey(), Arrays.asList(new ChartUpButton(arrowUpRect),
                    new ChartDownButton(arrowDownRect)));
        }
        ChartTradingStrategyHelper.updateResultList(result, action.getKey(), Arrays.asList(new ChartHorisontalLineExtension(lineY),
                new ChartRectangleExtension(labelRect), new ChartCancelButton(cancelRect)));
        return result;
    }

    /**
     * drawActive passes endX as labelsPaneWidth, so the band runs from x=0 to the last visible
     * candle. min and abs make it correct whichever way the price axis runs: y0=40 and y1=100 give
     * top 40, height 60.
     */
    private static ChartRectangle fillActive(ChartCanvas g, double priceMin, double priceMax, int labelsPaneWidth, Trading trading,
            PriceAxisConverter priceAxisConverter) {
        final int y0 = (int) priceAxisConverter.convertPriceToPixelsAsDouble(priceMax);
        final int y1 = (int) priceAxisConverter.convertPriceToPixelsAsDouble(priceMin);
        g.setColor(ChartTradingStrategyHelper.getChartColor(trading), getChartColorAlpha(trading));
        final ChartRectangle r = new ChartRectangle(0, Math.min(y0, y1), labelsPaneWidth, Math.abs(y1 - y0));
        g.fillRect(r);
        return r;
    }

    /**
     * A BUY action uses buyColorAlpha, and any other side uses sellColorAlpha; a Trading that is
     * not a ChartTradingAction is painted fully opaque at 255.
     */
    private static int getChartColorAlpha(Trading trading) {
        return trading instanceof ChartTradingAction ?
                    ((ChartTradingAction) trading).getSide() == OrderSide.BUY ? ChartTradingStrategyHelper.buyColorAlpha :
                        ChartTradingStrategyHelper.sellColorAlpha : 255;
    }

}
