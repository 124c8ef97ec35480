/*
 * Draws the active state of an "if done" trade group and returns the clickable areas it produced,
 * keyed by trading-action key. When the group has a master, a translucent rectangle covering every
 * price in the group is filled first and stored under the whole-active-area key. Every other
 * action in the group is then drawn as a line and a normal label. The active action is drawn last,
 * with the active colour, its label, a cancel button and, if it can be modified, up and down
 * arrows. All drawing goes through the shared helper, which also turns prices into pixel rows.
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
import java.util.Map;

import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.buyColorAlpha;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawArrowDownButton;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawArrowUpButton;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawLabel;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawLine;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.getActionY;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.getChartColor;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.sellColorAlpha;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.updateResultList;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.ACTIVE;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.NORMAL;

/**
 * Active painter of "if done" trade.
 */
public final class IfThenPainter {

    /**
     * Holds only static methods, so the private constructor keeps it from being instantiated.
     */
    private IfThenPainter() {
    }

    /**
     * Paint active "if done" trade.
     *
     * @param g                 drawing canvas
     * @param labelsPaneX       x of the left border of the labels pane 
     * @param labelsPaneWidth   width of the labels pane
     * @param trading           trading action
     * @param timeAxisConverter time axis converter
     * @param priceAxisConverter price axis converter
     * @param referencePriceProvider reference price provider
     * @return map with the graphic extensions of each trading action
     */
    public static Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(ChartCanvas g,
        int labelsPaneX, int labelsPaneWidth, Trading trading, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        // The last visible candle's x is the right edge for every line and for the filled area.
        int endX = timeAxisConverter.getLastVisibleCandlePosition();
        // The caller must pass a ChartTradingAction; any other Trading makes this cast throw
        // ClassCastException.
        ChartTradingAction action = (ChartTradingAction) trading;
        ChartTradeGroup group = action.getTradeGroup();
        Iterator<AbstractTradingAction> i = group.getMasters().iterator();
        // With no master the fill is skipped and no whole-active-area entry is added, so the
        // whole-area hit test in TradingActionPainter finds nothing for this group.
        if (i.hasNext()) {
            // Only the first master returned by the iterator is used, and only to pick the fill
            // colour and alpha.
            Trading master = i.next();
            // Seeding from the active action's price keeps it inside the range even if it is not
            // among the group's actions; e.g. active 100 with group prices 95 and 110 gives min 95
            // and max 110.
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
            // endX is passed as the width argument, so the fill runs from x 0 to the last visible
            // candle.
            ChartRectangle fillRect = fillActive(g, min, max, endX, master, priceAxisConverter);
            result.put(ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY, Arrays.asList(new ChartRectangleExtension(fillRect)));
        }
        //draw lines
        group.getTradingActions().stream().filter(a -> !a.equals(action)).forEach(a -> {
            ChartColor chartColor = getChartColor(a);
            int lineY = drawLine(g, endX, a, chartColor, priceAxisConverter, referencePriceProvider);
            ChartRectangle labelRect = drawLabel(g, labelsPaneX, labelsPaneWidth, a, priceAxisConverter, referencePriceProvider, NORMAL);
            updateResultList(result, a.getKey(),
                         Arrays.asList(new ChartHorisontalLineExtension(lineY), new ChartRectangleExtension(labelRect)));
        });

        int lineY = drawLine(g, endX, action, TradingTheme.ACTIVE_COLOR, priceAxisConverter,
                referencePriceProvider);
        // The arrow buttons are placed at this row, which is worked out against the group's
        // master.
        int actionY = getActionY(priceAxisConverter, referencePriceProvider, GroupUtils.getMaster(group), action);
        ChartRectangle labelRect = drawLabel(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, referencePriceProvider, ACTIVE);
        ChartRectangle cancelRect = ChartTradingStrategyHelper.drawCancelButton(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, referencePriceProvider);
        // An action that cannot be modified gets no up/down buttons, so clickOnActive can never
        // move it through them.
        if (action.isModifiable()) {
            ChartRectangle arrowUpRect = drawArrowUpButton(g, labelsPaneX, actionY);
            ChartRectangle arrowDownRect = drawArrowDownButton(g, labelsPaneX, actionY);
            updateResultList(result, action.getKey(), Arrays.asList(new ChartUpButton(arrowUpRect), new ChartDownButton(arrowDownRect)));
        }
        // The line, label and cancel button are recorded for the active action whether or not it
        // is modifiable.
        updateResultList(result, action.getKey(), Arrays.asList(
                new ChartHorisontalLineExtension(lineY),
                new ChartRectangleExtension(labelRect),
                new ChartCancelButton(cancelRect)
                )
        );
        return result;
    }

    /**
     * Draws a filled rectangle for the whole active action.
     *
     * @param g                 drawing canvas
     * @param min               start price of the filled area
     * @param max               end price of the filled area
     * @param labelsPaneWidth   width of the filled area
     * @param trading           trading action
     * @param priceAxisConverter price axis converter pixels-prices and back
     */
    private static ChartRectangle fillActive(ChartCanvas g, double min, double max, int labelsPaneWidth, Trading trading,
        PriceAxisConverter priceAxisConverter) {
        // Converted pixels are truncated to int, and max is converted first. Using min and abs
        // below keeps the rectangle correct whichever way the axis grows: e.g. y0 40 and y1 120
        // give a top of 40 and a height of 80.
        int y0 = (int) (priceAxisConverter.convertPriceToPixels(max));
        int y1 = (int) (priceAxisConverter.convertPriceToPixels(min));
        g.setColor(getChartColor(trading), getChartColorAlpha(trading));
        ChartRectangle r = new ChartRectangle(0, Math.min(y0, y1), labelsPaneWidth, Math.abs(y1 - y0));
        g.fillRect(r);
        return r;
    }

    /**
     * Alpha for the fill: buyColorAlpha for a BUY side, sellColorAlpha for any other side, and 255
     * (fully opaque on the 0–255 scale) when the trading is not a ChartTradingAction.
     */
    private static int getChartColorAlpha(Trading trading) {
        if (trading instanceof ChartTradingAction) {
            return ((ChartTradingAction) trading).getSide() == OrderSide.BUY ? buyColorAlpha : sellColorAlpha;
        }
        return 255;
    }
}
