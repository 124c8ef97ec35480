/*
 * Paints the active action of an OCO trade group. Each master of the group other than the active
 * action is drawn as a normal line and label, plus an OCO info tag placed just right of the labels
 * pane. The active action is then drawn over them with the active color, an active label, the same
 * tag, a cancel button and up and down arrow buttons. No price band is painted here, and the
 * arrows are added without checking whether the action can be modified. Hit areas come back in a
 * map keyed by action key.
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

import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.ACTIVE;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.NORMAL;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.getActionY;

public final class OCOPainter {
	private OCOPainter() {
	}

	public static Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, Trading trading,
			TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider provider) {
		final Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
		// Pixel x of the last visible candle, where every line ends.
		final int endX = timeAxisConverter.getLastVisibleCandlePosition();
		final ChartTradingAction action = (ChartTradingAction) trading;

		ChartTradeGroup group = action.getTradeGroup();
		// Only the group's masters are walked here, not getTradingActions; the active one is
		// skipped and drawn last.
		group.getMasters().stream().
				filter(a -> !a.equals(action))
				.forEach(a -> {
					final ChartColor chartColor = ChartTradingStrategyHelper.getChartColor(a);
					final int lineY = ChartTradingStrategyHelper.drawLine(g, endX, a, chartColor, priceAxisConverter, provider);
					final ChartRectangle labelRect = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, labelsPaneWidth, a, priceAxisConverter, provider, NORMAL);
					// The tag starts at labelsPaneX + labelsPaneWidth, the right edge of the
					// label, and its text is the enum constant name of OCO.
					final ChartRectangle ocoRect = ChartTradingStrategyHelper.drawInfoLabel(g, a, labelsPaneX + labelsPaneWidth, ChartTradeGroupType.OCO.name(),
							priceAxisConverter, provider, ACTIVE);
					ChartTradingStrategyHelper.updateResultList(result, a.getKey(),
							Arrays.asList(new ChartHorisontalLineExtension(lineY), new ChartRectangleExtension(labelRect), new ChartRectangleExtension(ocoRect)));
				});
		// Drawn after the other masters so the active line lies on top of them.
		final int lineY = ChartTradingStrategyHelper.drawLine(g, endX, action, TradingTheme.getActiveColor(), priceAxisConverter, provider);
		// The arrow buttons are placed at this y, computed relative to the group's master.
		final int actionY = getActionY(priceAxisConverter, provider, GroupUtils.getMaster(group), action);
		final ChartRectangle labelRect = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, provider, ACTIVE);

		final ChartRectangle ocoRect = ChartTradingStrategyHelper.drawInfoLabel(g, action, labelsPaneX + labelsPaneWidth, ChartTradeGroupType.OCO.name(),
				priceAxisConverter, provider, ACTIVE);
		final ChartRectangle cancelRect = ChartTradingStrategyHelper.drawCancelButton(g, labelsPaneX, labelsPaneWidth, action, priceAxisConverter, provider, ACTIVE);

		final ChartRectangle arrowUpRect = ChartTradingStrategyHelper.drawArrowUpButton(g, labelsPaneX, actionY);
		final ChartRectangle arrowDownRect = ChartTradingStrategyHelper.drawArrowDownButton(g, labelsPaneX, actionY);

		// Six extensions are registered for the active key: line, label, OCO tag, up arrow, down
		// arrow and cancel button.
		List<ChartGraphicExtension> additionalList = Arrays.asList(new ChartHorisontalLineExtension(lineY),
				new ChartRectangleExtension(labelRect), new ChartRectangleExtension(ocoRect),
				new ChartUpButton(arrowUpRect), new ChartDownButton(arrowDownRect), new ChartCancelButton(cancelRect)
		);
		ChartTradingStrategyHelper.updateResultList(result, action.getKey(), additionalList);
		return result;
	}

}
