/*
 * Draws the active state of a "one cancels other" trade group and returns the clickable areas it
 * produced, keyed by trading-action key. Every master other than the active action is drawn as a
 * line, a normal label and an "OCO" tag. The active action is drawn last, with the active colour
 * and all of its controls. Unlike the "if done" painter, no whole-area rectangle is filled, and
 * the arrow buttons are always added.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.GroupUtils;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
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
import java.util.List;
import java.util.Map;

import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawArrowDownButton;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawArrowUpButton;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawCancelButton;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawInfoLabel;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawLabel;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.drawLine;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.getActionY;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.getChartColor;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.updateResultList;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.ACTIVE;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.NORMAL;

/**
 * Active painter of "one cancels other" trade.
 */
public final class OCOPainter {

    /**
     * Holds only static methods, so the private constructor keeps it from being instantiated.
     */
    private OCOPainter() {
    }

    /**
     * Paint active "one cancels other" trade.
     *
     * @param g                 drawing canvas
     * @param labelsPaneX       pixel coordinate of the left border of the labels pane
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
        // The last visible candle's x is the right edge of every line drawn here.
        int endX = timeAxisConverter.getLastVisibleCandlePosition();
        // The caller must pass a ChartTradingAction; any other Trading makes this cast throw
        // ClassCastException.
        ChartTradingAction action = (ChartTradingAction) trading;
        ChartTradeGroup group = action.getTradeGroup();

        // Only the group's masters are walked here, not all of its trading actions, and the active
        // action is left out because it is drawn below.
        group.getMasters().stream().filter(a -> !a.equals(action)).forEach(a -> {
            ChartColor chartColor = getChartColor(a);
            int lineY = drawLine(g, endX, a, chartColor, priceAxisConverter, referencePriceProvider);
            ChartRectangle labelRect = drawLabel(g, labelsPaneX, labelsPaneWidth, a, priceAxisConverter, referencePriceProvider, NORMAL);
            // The tag text is the enum constant's name, "OCO", placed just right of the labels
            // pane at labelsPaneX + labelsPaneWidth. It is drawn in the ACTIVE style even for the
            // masters that are not active.
            ChartRectangle ocoRect = drawInfoLabel(g, a, labelsPaneX + labelsPaneWidth,
                ChartTradeGroupType.OCO.name(), priceAxisConverter, referencePriceProvider, ACTIVE);
            updateResultList(result, a.getKey(), Arrays.asList(
                new ChartHorisontalLineExtension(lineY),
                new ChartRectangleExtension(labelRect),
                new ChartRectangleExtension(ocoRect)
                )
            );
        });

        // The active action is drawn after the others with the theme's active colour, so its line
        // lies over theirs where they overlap.
        int lineY = drawLine(g, endX, action, TradingTheme.ACTIVE_COLOR, priceAxisConverter, referencePriceProvider);
        // The row for the arrow buttons is worked out against the group's master.
        int actionY = getActionY(priceAxisConverter, referencePriceProvider, GroupUtils.getMaster(group), action);
        ChartRectangle labelRect = drawLabel(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, referencePriceProvider, ACTIVE);
        ChartRectangle ocoRect = drawInfoLabel(g, action, labelsPaneX + labelsPaneWidth, ChartTradeGroupType.OCO.name(),
            priceAxisConverter, referencePriceProvider, ACTIVE);
        ChartRectangle cancelRect = drawCancelButton(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, referencePriceProvider);
        // The arrows are added without any modifiable check, so up and down clicks always reach
        // the model for the active OCO action.
        ChartRectangle arrowUpRect = drawArrowUpButton(g, labelsPaneX, actionY);
        ChartRectangle arrowDownRect = drawArrowDownButton(g, labelsPaneX, actionY);
        // All six shapes of the active action go into one list, so the helper is called only once
        // for its key.
        List<ChartGraphicExtension> additionalList = Arrays.asList(
            new ChartHorisontalLineExtension(lineY),
            new ChartRectangleExtension(labelRect),
            new ChartRectangleExtension(ocoRect),
            new ChartUpButton(arrowUpRect), new ChartDownButton(arrowDownRect),
            new ChartCancelButton(cancelRect));
        updateResultList(result, action.getKey(), additionalList);
        return result;
    }
}
