/*
 * Common base for orders and positions, holding the symbol, position code, signed quantity, side,
 * lot size and instrument type set at construction. The trade group is attached afterwards through
 * setTradeGroup, and getGroupKey reads through it. Any caller that needs group keys, including
 * subclass equals and hashCode, therefore requires that step first.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

public abstract class AbstractTradingAction implements ChartTradingAction {

    /**
     * Null until setTradeGroup is called; getGroupKey throws NullPointerException while it is
     * null.
     */
    protected ChartTradeGroup tradeGroup;
    protected String symbol;
    protected String positionCode;
    //positive for buy side, negative for sell side
    protected Double quantity;
    protected OrderSide side;
    protected Double lotSize;
    protected ChartInstrumentType chartInstrumentType;

    AbstractTradingAction(String symbol, String positionCode, Double quantity, OrderSide side, Double lotSize,
            ChartInstrumentType chartInstrumentType) {
        this.symbol = symbol;
        this.positionCode = positionCode;
        this.quantity = quantity;
        this.side = side;
        this.lotSize = lotSize;
        this.chartInstrumentType = chartInstrumentType;
    }

    @Override
    public ChartGroupKey getGroupKey() {
        return tradeGroup.getGroupKey();
    }

    @Override
    public ChartInstrumentType getInstrumentType() {
        return this.chartInstrumentType;
    }

    @Override
    public ChartTradeGroup getTradeGroup() {
        return tradeGroup;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public String getPositionCode() {
        return positionCode;
    }

    @Override
    public Double getQuantity() {
        return quantity;
    }

    @Override
    public OrderSide getSide() {
        return side;
    }

    @Override
    public Double getLotSize() {
        return lotSize;
    }

    /**
     * Returns the same field as getInstrumentType.
     */
    public ChartInstrumentType getChartInstrumentType() {
        return chartInstrumentType;
    }

    /**
     * The only way to set the group after construction; it replaces any earlier group.
     */
    public void setTradeGroup(ChartTradeGroup tradeGroup) {
        this.tradeGroup = tradeGroup;
    }

}
