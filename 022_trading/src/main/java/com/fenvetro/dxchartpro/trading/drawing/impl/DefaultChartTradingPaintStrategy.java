/*
 * A default paint strategy for trading items on the chart. For each item it returns a map from the
 * action's key to the graphic extensions it drew, which are the line's y and the label rectangle.
 * Collapsed items draw nothing and yield an empty map. Regular and faded painting draw a line to
 * the last visible candle and then a label, while active painting hands off to a painter chosen by
 * trade group type. Label width comes from getPaneWidth, which widens the pane until the
 * description fits.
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
    /**
     * Step in pixels by which getPaneWidth widens the labels pane.
     */
    private static final int WIDTH_STEP = 10;

    /**
     * This draws the line in the action's buy or sell color, then a NORMAL label on top of it.
     */
    @Override
    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawRegular(ChartCanvas g, int labelsPaneX,
            int labelsPaneWidth, Trading trading, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider provider) {
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        ChartTradingType tradingType = trading.getTradingType();
        if (tradingType == ChartTradingType.COLLAPSED) {
            return result;
        }

        int endX = timeConverter.getLastVisibleCandlePosition();
        // Any item that is not collapsed is cast to ChartTradingAction; other types would throw
        // ClassCastException.
        ChartTradingAction action = (ChartTradingAction) trading;
        ChartColor chartColor = ChartTradingStrategyHelper.getChartColor(action);
        int y = ChartTradingStrategyHelper.drawLine(g, endX, action, chartColor, priceConverter, provider);
        int width = getPaneWidth(this, g, labelsPaneWidth, priceConverter, action);

        ChartRectangle r = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, width, action, priceConverter,
                provider, ChartTradingStrategyHelper.State.NORMAL);
        // Line first, rectangle second. The list is fixed-size, so merging into it has to go
        // through ChartTradingStrategyHelper.updateResultList.
        result.put(action.getKey(), Arrays.asList(new ChartHorisontalLineExtension(y), new ChartRectangleExtension(r)));
        return result;
    }

    /**
     * This draws no line itself; OCOPainter or IfThenPainter does all the painting and builds the
     * returned map. A group type outside the listed cases leaves the empty map.
     */
    @Override
    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(ChartCanvas g, int labelsPaneX,
            int labelsPaneWidth, Trading trading, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider provider) {
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        ChartTradingType tradingType = trading.getTradingType();
        if (tradingType == ChartTradingType.COLLAPSED) {
            return result;
        }
        ChartTradingAction action = (ChartTradingAction) trading;
        int width = getPaneWidth(this, g, labelsPaneWidth, priceConverter, action);

        ChartTradeGroup group = action.getTradeGroup();
        switch (group.getType()) {
            case OCO:
                result = OCOPainter.drawActive(g, labelsPaneX, width, trading, timeConverter, priceConverter, provider);
                break;
            case IF_THEN:
            case IF_THEN_OCO:
            case POSITION:
            case SINGLE:
                result = IfThenPainter.drawActive(g, labelsPaneX, width, trading, timeConverter, priceConverter,
                        provider);
                break;
        }
        return result;
    }

    /**
     * Same flow as drawRegular, except the line uses the fixed faded color and the label uses
     * FADED, which is 40% alpha.
     */
    @Override
    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawFaded(ChartCanvas g, int labelsPaneX,
            int labelsPaneWidth, Trading trading, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider provider) {
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
        ChartTradingType tradingType = trading.getTradingType();
        if (tradingType == ChartTradingType.COLLAPSED) {
            return result;
        }

        ChartTradingAction action = (ChartTradingAction) trading;
        int endX = timeConverter.getLastVisibleCandlePosition();
        int y = ChartTradingStrategyHelper.drawLine(g, endX, action, TradingTheme.FADED_COLOR, priceConverter, provider);
        int width = getPaneWidth(this, g, labelsPaneWidth, priceConverter, trading);


        ChartRectangle r = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, width, trading, priceConverter,
                provider, ChartTradingStrategyHelper.State.FADED);
        result.put(action.getKey(), Arrays.asList(new ChartHorisontalLineExtension(y), new ChartRectangleExtension(r)));
        return result;
    }

    /**
     * The pane background is filled over the full height from y 0, with alpha 17 when active and 7
     * when not.
     */
    @Override
    public void drawTradingLabelsPan(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, int height, boolean active) {
        int alpha = active ? ChartTradingStrategyHelper.ACTIVE_LABEL_PAN_ALPHA : ChartTradingStrategyHelper.LABEL_PAN_ALPHA;
        g.setColor(TradingTheme.LABEL_PAN_COLOR, alpha);
        g.fillRect(labelsPaneX, 0, labelsPaneWidth, height);
    }

    @Override
    public String getDescription(Trading trading, PriceFormatter priceFormatter) {
        return ChartTradingStrategyHelper.getDescription(trading, priceFormatter);
    }

    /**
     * Calling getDescription through the strategy means an overriding strategy's text is what gets
     * measured; a null strategy falls back to the helper. The label needs the text width plus 20 +
     * 5 px. The width starts at defaultWidth and never shrinks: a default of 80 and a need of 97
     * give 90 and then 100.
     */
    public static int getPaneWidth(ChartTradingPaintStrategy strategy, ChartCanvas g, int defaultWidth,
        PriceAxisConverter priceConverter, Trading action) {
        String labelText = strategy != null ? strategy.getDescription(action, priceConverter.getPriceFormatter()) : ChartTradingStrategyHelper.getDescription(action, priceConverter.getPriceFormatter());
        int stringWidth = (int) g.getStringsWidth(new String[]{labelText}) + ChartTradingStrategyHelper.LABEL_TEXT_POSITION + ChartTradingStrategyHelper.HORIZONTAL_PADDING;
        // grow the pane width in fixed steps until the label text fits
        int width = defaultWidth;
        while (width < stringWidth) {
            width += WIDTH_STEP;
        }
        return width;
    }
}
