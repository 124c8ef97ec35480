/*
 * Gathers position fields, starting from a position code or copied from an existing ChartPosition,
 * and makes a ChartPosition in build. Setters chain except setLotSize and setInstrumentType. build
 * only checks that a non-zero quantity and the side agree, filling in the side from the sign when
 * it is missing. Price, symbol and the other fields pass through unchecked and may be null.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

public final class ChartPositionBuilder {
    private String symbol;
    private String positionCode;

    private OrderSide side;
    private Double quantity;
    private Double price;
    private Double lotSize;
    private ChartInstrumentType instrumentType;

    public void setLotSize(Double lotSize) {
        this.lotSize = lotSize;
    }

    public void setInstrumentType(ChartInstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public ChartPositionBuilder(String positionCode) {
        this.positionCode = positionCode;
    }

    /**
     * Copies every field the builder holds; the trade group is not carried over and must be set
     * again on the built position.
     */
    public ChartPositionBuilder(ChartPosition position) {
        this.symbol = position.getSymbol();
        this.positionCode = position.getPositionCode();

        this.side = position.getSide();
        this.quantity = position.getQuantity();
        this.price = position.getPrice();
        this.lotSize = position.getLotSize();
        this.instrumentType = position.getInstrumentType();
    }

    public ChartPositionBuilder setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public ChartPositionBuilder setPositionCode(String positionCode) {
        this.positionCode = positionCode;
        return this;
    }

    public ChartPositionBuilder setSide(OrderSide side) {
        this.side = side;
        return this;
    }


    public ChartPositionBuilder setQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ChartPositionBuilder setPrice(Double price) {
        this.price = price;
        return this;
    }


    public ChartPosition build() {

        //Validate parameters for correctness
        if (quantity != null && quantity != 0) {
            //Let's compute side
            if (side == null) {
                // Quantity -2 with no side gives SELL, and 4 gives BUY. A null or zero quantity
                // leaves side as set, possibly null.
                side = quantity >= 0 ? OrderSide.BUY : OrderSide.SELL;
            }
            //Check parameters compatibility
            if ((quantity >= 0) ^ (side == OrderSide.BUY)) {
                // Quantity 4 with side SELL gives true XOR false, so it throws.
                throw new IllegalArgumentException("Wrong side/quantity combination:" + quantity + "," + side);
            }
        }
        return new ChartPosition(symbol, positionCode, side, quantity, price, lotSize, instrumentType);

    }

}
