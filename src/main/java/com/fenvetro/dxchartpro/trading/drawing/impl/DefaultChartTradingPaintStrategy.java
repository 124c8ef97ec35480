/*
 * Paints a trading item's line and its price-axis label in three looks (regular, active and
 * faded), and paints the translucent strip behind the labels pane. Each draw method returns a map
 * from action key to the extensions it painted, such as the line's y, the label rectangle and
 * buttons, so callers can find what sits where; a collapsed item paints nothing and gets an empty
 * map. Regular and faded painting call ChartTradingStrategyHelper directly. Active painting hands
 * the whole trade group to IfThenPainter or OCOPainter, chosen by group type. Before each label is
 * drawn, getPaneWidth widens it so the description text fits.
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

import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.ACTIVE_LABEL_PAN_ALPHA;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.LABEL_PAN_ALPHA;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.FADED;
import static com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State.NORMAL;

public class DefaultChartTradingPaintStrategy implements ChartTradingPaintStrategy {

	/**
	 * Pixel increment by which getPaneWidth grows a label until its text fits.
	 */
	private static final int WIDTH_STEP = 10;

	@Override
	public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawRegular(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, Trading trading,
			TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider provider) {
		// Collapsed items return this map still empty, so they leave no line or label hit areas
		// behind.
		final Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
		final ChartTradingType tradingType = trading.getTradingType();
		if (tradingType == ChartTradingType.COLLAPSED) {
			return result;
		}
		final int endX = timeConverter.getLastVisibleCandlePosition();
		// The cast assumes every non-collapsed Trading reaching here is a ChartTradingAction; any
		// other type throws ClassCastException.
		final ChartTradingAction action = (ChartTradingAction) trading;
		final ChartColor chartColor = ChartTradingStrategyHelper.getChartColor(action);
		// drawLine returns the pixel y of the line it drew; that value becomes the horizontal-line
		// extension below.
		final int y = ChartTradingStrategyHelper.drawLine(g, endX, action, chartColor, priceConverter, provider);
		// The width may grow past labelsPaneWidth when the text is long, and the grown value is
		// what drawLabel gets.
		int width = getPaneWidth(g, labelsPaneX, labelsPaneWidth, priceConverter, action);
		final ChartRectangle r = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, width, action, priceConverter, provider, NORMAL);
		// The key maps to two extensions: the line at y and the label rectangle.
		result.put(action.getKey(), Arrays.asList(new ChartHorisontalLineExtension(y), new ChartRectangleExtension(r)));
		return result;
	}

	@Override
	public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawActive(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, Trading trading,
			TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider provider) {
		// Not final, because the switch below replaces it with the map built by the group painter.
		Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
		final ChartTradingType tradingType = trading.getTradingType();
		if (tradingType == ChartTradingType.COLLAPSED) {
			return result;
		}
		final ChartTradingAction action = (ChartTradingAction) trading;
		int width = getPaneWidth(g, labelsPaneX, labelsPaneWidth, priceConverter, action);
		// group must not be null, since getType() is called on it without a check.
		final ChartTradeGroup group = action.getTradeGroup();

		// SINGLE and POSITION groups share the if-then painter with IF_THEN and IF_THEN_OCO; OCO
		// has its own painter; any other type paints nothing and returns the empty map.
		switch (group.getType()) {
		case SINGLE:
		case POSITION:
		case IF_THEN:
		case IF_THEN_OCO:
			// The painter gets the widened width, so every label in the group is drawn at the
			// width computed for this one action.
			result = IfThenPainter.drawActive(g, labelsPaneX, width, trading, timeConverter, priceConverter, provider);
			break;
		case OCO:
			result = OCOPainter.drawActive(g, labelsPaneX, width, trading, timeConverter, priceConverter, provider);
			break;
		default:
			// do nothing
		}
		return result;
	}

	@Override
	public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> drawFaded(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, Trading trading,
			TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider provider) {
		final Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> result = new HashMap<>();
		final ChartTradingType tradingType = trading.getTradingType();
		if (tradingType == ChartTradingType.COLLAPSED) {
			return result;
		}
		final ChartTradingAction action = (ChartTradingAction) trading;
		final int endX = timeConverter.getLastVisibleCandlePosition();
		// Unlike drawRegular, the line uses the fixed faded theme color instead of the action's
		// own color.
		final int y = ChartTradingStrategyHelper.drawLine(g, endX, action, TradingTheme.FADED_COLOR, priceConverter, provider);
		int width = getPaneWidth(g, labelsPaneX, labelsPaneWidth, priceConverter, trading);
		// trading and action are the same object here, so the width and the label both come from
		// this action's description.
		final ChartRectangle r = ChartTradingStrategyHelper.drawLabel(g, labelsPaneX, width, trading, priceConverter, provider, FADED);
		result.put(action.getKey(), Arrays.asList(new ChartHorisontalLineExtension(y), new ChartRectangleExtension(r)));
		return result;
	}

	@Override
	public void drawTradingLabelsPan(ChartCanvas g, int labelsPaneX, int labelsPaneWidth, int height, boolean active) {
		// The strip starts at y=0 and covers the given height; only its transparency depends on
		// whether the pane is active.
		int alpha = active ? ACTIVE_LABEL_PAN_ALPHA : LABEL_PAN_ALPHA;
		g.setColor(TradingTheme.LABEL_PAN_COLOR, alpha);
		g.fillRect(labelsPaneX, 0, labelsPaneWidth, height);
	}

	@Override
	public String getDescription(Trading trading, PriceFormatter priceFormatter) {
		if (trading instanceof ChartTradingAction) {
			final ChartTradingAction tradingAction = (ChartTradingAction) trading;
			// Only actions with a quantity show it, and as an absolute value, so a quantity of -5
			// reads as 5.0.
			if (tradingAction.getQuantity() != null) {
				return L10N.getMessage(TradingPaintersMessageBundle.TRADING_LABEL,
						Math.abs(tradingAction.getQuantity().doubleValue()),
						priceFormatter != null ? priceFormatter.format(trading.getPrice().doubleValue()) : trading.getPrice());
			}
		}
		// Fallback for non-actions or a missing quantity: the quantity slot is an empty string.
		// The price is formatted when a formatter is given, otherwise the raw price object is
		// passed to the message.
		return L10N.getMessage(TradingPaintersMessageBundle.TRADING_LABEL, "",
				priceFormatter != null ? priceFormatter.format(trading.getPrice().doubleValue()) : trading.getPrice());
	}

	/**
	 * Returns defaultWidth, or the first value above it in WIDTH_STEP increments that reaches the
	 * text width plus its 20-pixel offset in the label plus 5 pixels. For example, default 60 with
	 * text needing 73 gives 80. A width already big enough is returned unchanged.
	 */
	public static int getPaneWidth(ChartCanvas g, int xMargin, int defaultWidth, PriceAxisConverter priceConverter, Trading action) {
		// The text is the helper's description, built with the axis price formatter, so the
		// measured width matches what the label prints.
		String labelText = ChartTradingStrategyHelper.getDescription(action, priceConverter.getPriceFormatter());
		// The pane's x position does not affect the label width; the text is drawn at
		// LABEL_TEXT_POSITION inside the label.
		int stringWidth = (int) g.getStringsWidth(labelText) + ChartTradingStrategyHelper.LABEL_TEXT_POSITION + 5;
		int width = defaultWidth;
		// The test is strict, so a default of 100 against a needed 100 stays 100; every result is
		// defaultWidth plus a whole multiple of WIDTH_STEP.
		while (width < stringWidth) {
			width += WIDTH_STEP;
		}
		return width;
	}
}
