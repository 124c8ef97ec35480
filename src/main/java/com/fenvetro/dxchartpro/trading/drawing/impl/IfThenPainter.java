/*
 * Paints the active action of a single, position or if-then trade group. When the group has a
 * master, it first fills a translucent band covering the price range of the active action and all
 * group actions, tinted by that master's color and side. Next it draws every other group action as
 * a normal line and label. Last, it draws the active action on top with the active color, an
 * active label, a cancel button and, if modifiable, up and down arrow buttons. All hit areas go
 * into one map keyed by action key, with the band under WHOLE_ACTIVE_AREA_KEY.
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

import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.ACTIVE;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.NORMAL;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.buyColorAlpha;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.getActionY;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.sellColorAlpha;

public final class IfThenPainter {

	private IfThenPainter() {
		// do not instantiate
	}

	public static Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, Trading trading,
			TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider provider) {
		Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
		// Pixel x of the last visible candle; the band and every line end there.
		final int endX = timeAxisConverter.getLastVisibleCandlePosition();
		final ChartTradingAction action = (ChartTradingAction) trading;

		ChartTradeGroup group = action.getTradeGroup();
		Iterator<AbstractTradingAction> iterator = group.getMasters().iterator();
		// Only the first master colors the band; with no master, no band is painted and no
		// whole-area entry is added.
		if (iterator.hasNext()) {
			Trading master = iterator.next();
			// Seeding min and max with the active price keeps it inside the band; e.g. active at
			// 101 with group prices 100 and 105 gives a band from 100 to 105.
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
			// The band is filled before any line, so lines and labels paint over it.
			final ChartRectangle fillRect = fillActive(g, min, max, endX, master, priceAxisConverter);
			result.put(ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY, List.of(new ChartRectangleExtension(fillRect)));
		}
		// Other actions are painted in getTradingActions order; equals skips the active one, which
		// is drawn last.
		group.getTradingActions().stream()
				.filter(a -> !a.equals(action))
				.forEach(a -> {
					final ChartColor chartColor = ChartTradingStrategyHelper.getChartColor(a);
					final int lineY = ChartTradingStrategyHelper.drawLine(g, endX, a, chartColor, priceAxisConverter, provider);
					final ChartRectangle labelRect = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, labelsPaneWidth, a, priceAxisConverter, provider, NORMAL);
					ChartTradingStrategyHelper.updateResultList(result, a.getKey(),
							Arrays.asList(new ChartHorisontalLineExtension(lineY), new ChartRectangleExtension(labelRect)));
				});
		// The active line is drawn after the others so it sits on top, in the theme's active
		// color.
		final int lineY = ChartTradingStrategyHelper.drawLine(g, endX, action, TradingTheme.getActiveColor(), priceAxisConverter, provider);

		// The arrow buttons are placed at this y, computed relative to the group's master.
		final int actionY = getActionY(priceAxisConverter, provider, GroupUtils.getMaster(group), action);
		final ChartRectangle labelRect = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, provider, ACTIVE);
		final ChartRectangle cancelRect = ChartTradingStrategyHelper.drawCancelButton(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, provider, ACTIVE);
		// A non-modifiable action gets no arrow buttons, so only its line, label and cancel button
		// are registered.
		if (action.isModifiable()) {
			final ChartRectangle arrowUpRect = ChartTradingStrategyHelper.drawArrowUpButton(g, labelsPaneX, actionY);
			final ChartRectangle arrowDownRect = ChartTradingStrategyHelper.drawArrowDownButton(g, labelsPaneX, actionY);
			ChartTradingStrategyHelper.updateResultList(result, action.getKey(),
					Arrays.asList(new ChartUpButton(arrowUpRect), new ChartDownButton(arrowDownRect)));
		}
		ChartTradingStrategyHelper.updateResultList(result, action.getKey(), Arrays.asList(new ChartHorisontalLineExtension(lineY),
				new ChartRectangleExtension(labelRect), new ChartCancelButton(cancelRect)));

		return result;
	}

	/**
	 * The band runs from x=0 to endX, the last visible candle.
	 */
	private static ChartRectangle fillActive(ChartCanvas g, double priceMin, double priceMax, int endX, Trading trading,
			PriceAxisConverter priceAxisConverter) {
		// The higher price gives y0. Taking min and abs makes the rectangle valid whichever way
		// the axis runs; e.g. y0=40 and y1=120 give top 40 and height 80.
		final int y0 = (int) priceAxisConverter.convertPriceToPixels(priceMax);
		final int y1 = (int) priceAxisConverter.convertPriceToPixels(priceMin);

		g.setColor(ChartTradingStrategyHelper.getChartColor(trading), getChartColorAlpha(trading));
		ChartRectangle r = new ChartRectangle(0, Math.min(y0, y1), endX, Math.abs(y1 - y0));
		g.fillRect(r);
		return r;
	}

	/**
	 * A buy action uses buyColorAlpha and any other side uses sellColorAlpha; a Trading that is
	 * not an action gets NO_ALPHA.
	 */
	private static int getChartColorAlpha(Trading trading) {
		if (trading instanceof ChartTradingAction) {
			return ((ChartTradingAction) trading).getSide() == OrderSide.BUY ? buyColorAlpha : sellColorAlpha;
		}
		return ChartTradingStrategyHelper.NO_ALPHA;
	}
}
