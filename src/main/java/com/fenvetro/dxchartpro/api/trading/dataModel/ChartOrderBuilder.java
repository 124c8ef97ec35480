/*
 * Collects the fields of a chart order through setters and turns them into a ChartOrder. A builder
 * starts either from an id alone or from an existing order's fields, where the type is not copied.
 * Most setters return the builder so calls can be chained. build() then checks the side against
 * the sign of the quantity and rejects absolute prices mixed with a price offset. It derives the
 * order type from whichever prices are present, so build must be called only after the prices,
 * offset and link are set.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

public final class ChartOrderBuilder {
    /**
     * May stay null, since both constructor and boxed setter accept null.
     */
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
    private  ChartInstrumentType instrumentType;

    /**
     * Returns nothing, unlike most setters, so it cannot be part of a chain.
     */
    public void setLotSize(final Double lotSize) {
        this.lotSize = lotSize;
    }

    public void setInstrumentType(ChartInstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }
    public ChartOrderBuilder(Long id) {
        this.id = id;
    }

    /**
     * The order must be non-null, since its getters are called directly.
     */
    public ChartOrderBuilder(final ChartOrder chartOrder) {
        this.id = chartOrder.getId();
        this.symbol = chartOrder.getSymbol();
        this.positionCode = chartOrder.getPositionCode();
        this.side = chartOrder.getSide();
        this.quantity = chartOrder.getQuantity();
        this.limitPrice = chartOrder.getLimitPrice();
        this.stopPrice = chartOrder.getStopPrice();
        this.isModifiable = chartOrder.isModifiable();
        this.priceLink = chartOrder.getPriceLink();
        this.priceOffset = chartOrder.getPriceOffset();
        this.lotSize = chartOrder.getLotSize();
        this.instrumentType = chartOrder.getInstrumentType();
    }

    /**
     * Primitive overloads cannot clear a field; use the boxed overload with null for that.
     */
    public ChartOrderBuilder setId(final long id) {
        this.id = id;
        return this;
    }

    public ChartOrderBuilder setSymbol(final String symbol) {
        this.symbol = symbol;
        return this;
    }

    public ChartOrderBuilder setPositionCode(final String positionCode) {
        this.positionCode = positionCode;
        return this;
    }

    /**
     * A negative quantity means a sell and a positive one a buy, as build enforces.
     */
    public ChartOrderBuilder setQuantity(final double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ChartOrderBuilder setLimitPrice(final double limitPrice) {
        this.limitPrice = limitPrice;
        return this;
    }

    public ChartOrderBuilder setStopPrice(final double stopPrice) {
        this.stopPrice = stopPrice;
        return this;
    }

    public ChartOrderBuilder setModifiable(final boolean modifiable) {
        isModifiable = modifiable;
        return this;
    }

    public ChartOrderBuilder setId(final Long id) {
        this.id = id;
        return this;
    }

    public ChartOrderBuilder setSide(final OrderSide side) {
        this.side = side;
        return this;
    }

    public ChartOrderBuilder setQuantity(final Double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ChartOrderBuilder setLimitPrice(final Double limitPrice) {
        this.limitPrice = limitPrice;
        return this;
    }

    public ChartOrderBuilder setStopPrice(final Double stopPrice) {
        this.stopPrice = stopPrice;
        return this;
    }

    public ChartOrderBuilder setIsModifiable(final Boolean isModifiable) {
        this.isModifiable = isModifiable;
        return this;
    }

    public ChartOrderBuilder setPriceLink(final ChartOrderPriceLink priceLink) {
        this.priceLink = priceLink;
        return this;
    }

    public ChartOrderBuilder setPriceOffset(final Double priceOffset) {
        this.priceOffset = priceOffset;
        return this;
    }

    public ChartOrderBuilder setType(final ChartOrderType type) {
        this.type = type;
        return this;
    }

    public ChartOrder build() {
        // Null or zero quantity skips every side check, so any side, including null, is accepted
        // then.
        if (quantity != null && quantity != 0) {
            if (side == null) {
                // The inferred side is stored in the builder field, not just used for this build.
                // Example: quantity -5 with no side gives SELL.
                side = quantity >= 0 ? OrderSide.BUY : OrderSide.SELL;
            }
            // Because == binds tighter than ^, this reads (quantity >= 0) XOR (side is BUY).
            // Example: quantity 5 with side SELL gives true XOR false, so it throws; quantity -5
            // with SELL gives false XOR false and passes.
            if ((quantity >= 0) ^ side == OrderSide.BUY) {
                throw new IllegalArgumentException("Wrong side/quantity combination:" + quantity + "," + side);
            }
        }
        // An offset gives a price relative to the link, so it cannot be combined with either
        // absolute price.
        if ((limitPrice != null || stopPrice != null) && priceOffset != null) {
            throw new IllegalArgumentException("absolute price shouldn't be defined with priceOffset");
        }
        // The derived type is written back to the field, replacing whatever it held before.
        type = getOrderType();
        if (type == null ) {
            throw new IllegalArgumentException("stopPrice, limitPrice or priceOffset should be defined");
        }
        return new ChartOrder(id, symbol, positionCode, type, side, quantity, limitPrice, stopPrice, isModifiable, priceLink,
                priceOffset, lotSize, instrumentType);
    }
    /**
     * Returns STOP, LIMIT or null; null makes build throw. An offset counts as a stop or limit
     * price only when the link is TRIGGERED_STOP or TRIGGERED_LIMIT. Example: limitPrice 10 with
     * stopPrice 9 gives STOP. An offset whose link is neither of these, with no absolute price,
     * gives null.
     */
    private ChartOrderType getOrderType() {
        boolean hasStop = stopPrice != null || (priceOffset != null && priceLink == ChartOrderPriceLink.TRIGGERED_STOP);
        boolean hasLimit = limitPrice != null || (priceOffset != null && priceLink == ChartOrderPriceLink.TRIGGERED_LIMIT);
        // a stop price takes precedence over a limit price
        if (hasStop) {
            return ChartOrderType.STOP;
        }
        else if (hasLimit) {
            return ChartOrderType.LIMIT;
        }
        return null;
    }

}
