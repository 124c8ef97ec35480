/*
 * Collects order fields through setters and, in build, checks them, derives the order type and
 * passes everything to the ChartOrder constructor. The copy constructor starts from an existing
 * order, so callers can change a few fields and build a new one. Setters accept any value, because
 * all validation happens in build.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

public final class ChartOrderBuilder {
    private Integer id;
    private String symbol;
    private String positionCode;
    private ChartOrderType type;
    private OrderSide side;
    private Double quantity;
    private Double limitPrice;
    private Double stopPrice;
    private Boolean isModifiable;
    private ChartOrderPriceLink priceLink;
    private Double priceOffset;
    private Double lotSize;
    private ChartInstrumentType instrumentType;

    public void setLotSize(Double lotSize) {
        this.lotSize = lotSize;
    }

    public void setInstrumentType(ChartInstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public ChartOrderBuilder(Integer id) {
        this.id = id;
    }

    /**
     * Copies every field the order exposes except type, which build derives again from the copied
     * prices and link.
     */
    public ChartOrderBuilder(ChartOrder order) {
        id = order.getId();
        symbol = order.getSymbol();
        positionCode = order.getPositionCode();
        side = order.getSide();
        quantity = order.getQuantity();
        limitPrice = order.getLimitPrice();
        stopPrice = order.getStopPrice();
        isModifiable = order.isModifiable();
        priceLink = order.getPriceLink();
        priceOffset = order.getPriceOffset();
        lotSize = order.getLotSize();
        instrumentType = order.getInstrumentType();
    }

    /**
     * The primitive and boxed overloads of id, quantity, prices and modifiable set the same field;
     * only the boxed ones accept null.
     */
    public ChartOrderBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public ChartOrderBuilder setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public ChartOrderBuilder setPositionCode(String positionCode) {
        this.positionCode = positionCode;
        return this;
    }

    public ChartOrderBuilder setQuantity(double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ChartOrderBuilder setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
        return this;
    }

    public ChartOrderBuilder setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
        return this;
    }

    public ChartOrderBuilder setModifiable(boolean modifiable) {
        isModifiable = modifiable;
        return this;
    }

    public ChartOrderBuilder setId(Integer id) {
        this.id = id;
        return this;
    }

    public ChartOrderBuilder setSide(OrderSide side) {
        this.side = side;
        return this;
    }

    public ChartOrderBuilder setQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ChartOrderBuilder setLimitPrice(Double limitPrice) {
        this.limitPrice = limitPrice;
        return this;
    }

    public ChartOrderBuilder setStopPrice(Double stopPrice) {
        this.stopPrice = stopPrice;
        return this;
    }

    public ChartOrderBuilder setIsModifiable(Boolean isModifiable) {
        this.isModifiable = isModifiable;
        return this;
    }

    public ChartOrderBuilder setPriceLink(ChartOrderPriceLink priceLink) {
        this.priceLink = priceLink;
        return this;
    }

    public ChartOrderBuilder setPriceOffset(Double priceOffset) {
        this.priceOffset = priceOffset;
        return this;
    }

    /**
     * Each check runs before construction and throws IllegalArgumentException when it fails.
     */
    public ChartOrder build() {
        // A null or zero quantity skips the side checks and leaves side as given, possibly null.
        if (quantity != null && quantity != 0) {
            if (side == null) {
                // A missing side is inferred from the sign: a quantity of -2 gives SELL.
                side = quantity >= 0 ? OrderSide.BUY : OrderSide.SELL;
            }
            // A non-negative quantity must pair with BUY and a negative one with SELL. For
            // example, 3 with SELL makes true ^ false true, so this throws.
            if ((quantity >= 0) ^ (side == OrderSide.BUY)) {
                throw new IllegalArgumentException("Wrong side/quantity combination:" + quantity + "," + side);
            }
        }
        // Absolute prices and an offset are mutually exclusive.
        if ((limitPrice != null || stopPrice != null) && priceOffset != null) {
            throw new IllegalArgumentException("absolute price shouldn't be defined with priceOffset");
        }

        type = getOrderTipe();
        if (type == null) {
            throw new IllegalArgumentException("stopPrice, limitPrice or priceOffset should be defined");
        }

        return new ChartOrder(id, symbol, positionCode, type, side, quantity, limitPrice, stopPrice, isModifiable,
                priceLink, priceOffset, lotSize, instrumentType);
    }

    /**
     * Stop beats limit, so stop 10 with limit 12 gives STOP. An offset counts only with a
     * TRIGGERED_STOP or TRIGGERED_LIMIT link, so an offset with no link yields null and build
     * throws.
     */
    private ChartOrderType getOrderTipe() {
        boolean hasStop = stopPrice != null
                || (priceOffset != null && priceLink == ChartOrderPriceLink.TRIGGERED_STOP);
        boolean hasLimit = limitPrice != null
                || (priceOffset != null && priceLink == ChartOrderPriceLink.TRIGGERED_LIMIT);

        if (hasStop) {
            return ChartOrderType.STOP;
        }
        if (hasLimit) {
            return ChartOrderType.LIMIT;
        }
        return null;
    }
}
