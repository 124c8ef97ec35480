/*
 * Collects the fields of a trading order, either from scratch around an id or copied from an
 * existing ChartOrder, and turns them into a ChartOrder in build. Setters return the builder for
 * chaining, except setLotSize and setInstrumentType, which return nothing. build checks that the
 * quantity sign and the side agree, and that absolute prices and a price offset are not both
 * given. It then derives the order type from which prices are present, so the type never comes
 * from a setter or from the copied order.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

public final class ChartOrderBuilder {
    private Long id;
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

    public ChartOrderBuilder(Long id) {
        this.id = id;
    }

    /**
     * Copies every field of the order except its type, which build derives again from the copied
     * prices, offset and link.
     */
    public ChartOrderBuilder(ChartOrder order) {
        this.id = order.getId();
        this.symbol = order.getSymbol();
        this.positionCode = order.getPositionCode();
        this.side = order.getSide();
        this.quantity = order.getQuantity();
        this.limitPrice = order.getLimitPrice();
        this.stopPrice = order.getStopPrice();
        this.isModifiable = order.isModifiable();
        this.priceLink = order.getPriceLink();
        this.priceOffset = order.getPriceOffset();
        this.lotSize = order.getLotSize();
        this.instrumentType = order.getInstrumentType();
    }

    /**
     * Primitive overloads such as this one cannot clear a field; the boxed overloads below accept
     * null to unset it.
     */
    public ChartOrderBuilder setId(long id) {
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
        this.isModifiable = modifiable;
        return this;
    }

    public ChartOrderBuilder setId(Long id) {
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


    public ChartOrder build() {

        //Validate parameters for correctness
        if (quantity != null && quantity != 0) {
            //Let's compute side
            if (side == null) {
                // With no side given, the sign of a non-zero quantity picks it: -3 gives SELL and
                // 2 gives BUY. A null or zero quantity skips this block and leaves side as set,
                // possibly null.
                side = quantity >= 0 ? OrderSide.BUY : OrderSide.SELL;
            }
            //Check parameters compatibility
            if ((quantity >= 0) ^ (side == OrderSide.BUY)) {
                // Throws when sign and side disagree: quantity -3 with side BUY gives false XOR
                // true, which is true.
                throw new IllegalArgumentException("Wrong side/quantity combination:" + quantity + "," + side);
            }
        }
        // Absolute price and price offset are mutually exclusive
        if ((limitPrice != null || stopPrice != null) && priceOffset != null) {
            // For example, limitPrice 10 together with priceOffset 2 is rejected here.
            throw new IllegalArgumentException("absolute price shouldn't be defined with priceOffset");
        }

        // A null result means no stop price, no limit price and no offset with a triggered link,
        // and build rejects it.
        type = getOrderTipe();
        if (type == null) {
            throw new IllegalArgumentException("stopPrice, limitPrice or priceOffset should be defined");
        }
        return new ChartOrder(id,
                symbol, positionCode, type, side, quantity, limitPrice, stopPrice, isModifiable,
                priceLink, priceOffset, lotSize, instrumentType);
    }

    /**
     * Stop takes precedence over limit, so stopPrice 10 with limitPrice 9 gives STOP. An offset
     * counts only through its link: priceOffset 2 with TRIGGERED_LIMIT and no prices gives LIMIT,
     * while an offset with any other link or no link gives null.
     */
    private ChartOrderType getOrderTipe() {
        boolean hasStop = stopPrice != null || (priceOffset != null && priceLink == ChartOrderPriceLink.TRIGGERED_STOP);
        boolean hasLimit = limitPrice != null || (priceOffset != null && priceLink == ChartOrderPriceLink.TRIGGERED_LIMIT);
        if (hasStop) {
            return ChartOrderType.STOP;
        } else if (hasLimit) {
            return ChartOrderType.LIMIT;
        } else {
            return null;
        }
    }

}
