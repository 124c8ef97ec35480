/*
 * Abstract Swing label for the order-creation cursor. Callers push the formatter, order type, side
 * and price through the four setters, and subclasses decide how these shape the label's look and
 * text.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;

import javax.swing.JLabel;

/**
 * @see DefaultCursorDrawingLabel
 */
public abstract class CursorDrawingLabel extends JLabel {

    public abstract void setPriceFormatter(PriceFormatter priceFormatter);

    public abstract void setType(ChartOrderType type);

    public abstract void setSide(OrderSide side);

    public abstract void setPrice(double price);
}
