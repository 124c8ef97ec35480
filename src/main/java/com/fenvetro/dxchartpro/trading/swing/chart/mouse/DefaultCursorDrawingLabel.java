/*
 * A theme-styled Swing label for the cursor while an order is being placed. Its border and
 * background are set once from the current theme, and each setSide call recolours the text.
 * getText builds "(symbol) price" from the stored type, side, price and formatter every time Swing
 * asks for it.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import javax.swing.BorderFactory;

import org.jetbrains.annotations.Nullable;

public class DefaultCursorDrawingLabel extends CursorDrawingLabel {

	@Nullable
	private PriceFormatter formatter;
	private ChartOrderType type;
	private double price;
	private OrderSide side;

	public DefaultCursorDrawingLabel() {
		Theme currentTheme = ThemeLoader.getCurrentTheme();
		setOpaque(true);
		setBackground(currentTheme.getChartBackgroundColor().toColor());
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(currentTheme.getCrossForegroundColor().toColor()),
				BorderFactory.createEmptyBorder(0, 3, 0, 4))
		);
	}

	@Override
	public void setPriceFormatter(PriceFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public void setType(ChartOrderType type) {
		this.type = type;
	}

	@Override
	public void setSide(OrderSide side) {
		this.side = side;
		Theme currentTheme = ThemeLoader.getCurrentTheme();
		// BUY takes palette colour 8; any other side, null included, takes palette colour 7.
		ChartColor sideChartColor = side == OrderSide.BUY ?
				currentTheme.getPalette8Color() :
				currentTheme.getPalette7Color();
		setForeground(sideChartColor.toColor());
	}

	@Override
	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String getText() {
		// Until setPriceFormatter is called the label stays blank, whatever type, side or price is
		// set.
		if (formatter == null) {
			return "";
		}

		String orderSymbol;
		// With no order type the letter comes from the side, so type null with side BUY and price
		// text 1.25 gives "(B) 1.25". With a type the letter is S for stop and L otherwise, so "S"
		// can mean either sell or stop.
		if (type == null) {
			orderSymbol = side == OrderSide.BUY ? "B" : "S";
		} else {
			orderSymbol = type.isStop() ? "S" : "L";
		}
		String priceText = formatter.format(price);
		return String.format("(%s) %s", orderSymbol, priceText);
	}

}
