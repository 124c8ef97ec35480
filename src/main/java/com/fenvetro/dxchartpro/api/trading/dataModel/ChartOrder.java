/*
 * Represents a working order with an id, a derived type, and either an absolute limit or stop
 * price or a price offset tied through a price link to a master order in its trade group. getPrice
 * resolves the effective price from whichever of stop, limit or offset is set, checked in that
 * order. setPrice writes a new price back into that same field, converting it to an offset when
 * the order is relative. Equality uses id, trade group key and symbol, so the trade group must be
 * set first.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

import java.util.Objects;
import java.util.Set;

public final class ChartOrder extends AbstractTradingAction {

    private ChartTradingActionKey key;

    protected Boolean isModifiable;
    protected ChartOrderPriceLink priceLink;
    protected Double priceOffset;
    protected Long id;
    /**
     * Describes the type of the order
     */
    protected ChartOrderType type;
    protected Double limitPrice;
    protected Double stopPrice;
    /**
     * Not set by the constructor, so it stays null until setIsAttached is called.
     */
    protected Boolean isAttached;

    ChartOrder(Long id, String symbol, String positionCode, ChartOrderType type, OrderSide side,
            Double quantity, Double limitPrice, Double stopPrice, Boolean isModifiable,
            ChartOrderPriceLink priceLink, Double priceOffset, Double lotSize, ChartInstrumentType chartInstrumentType) {
        super(symbol, positionCode, quantity, side, lotSize, chartInstrumentType);
        this.id = id;
        this.type = type;
        this.limitPrice = limitPrice;
        this.stopPrice = stopPrice;
        this.isModifiable = isModifiable;
        this.priceLink = priceLink;
        this.priceOffset = priceOffset;

        key = new OrderKey(this);
    }

    @Override
    public ChartTradingActionKey getKey() {
        return key;
    }

    /**
     * Only the field that already drives getPrice is changed: a stop price is replaced first,
     * otherwise a limit price. If neither is set and there is no offset, the call does nothing.
     */
    public void setPrice(Double price) {

        if (stopPrice != null) {
            stopPrice = price;
        } else if (limitPrice != null) {
            limitPrice = price;
        } else if (priceOffset != null) {
            Set<AbstractTradingAction> tradingActions = tradeGroup.getMasters();
            // The offset path needs exactly one master in the trade group; with none or several,
            // the price is left unchanged.
            if (tradingActions.size() != 1) {
                return;
            }

            AbstractTradingAction masterOrder = tradingActions.iterator().next();
            if (masterOrder == null) {
                return;
            }

            OrderSide orderSide = masterOrder.getSide();
            // Inverse of getPrice: with a BUY master at 100 and TRIGGERED_LIMIT, price 107 stores
            // offset 7; with TRIGGERED_STOP, price 95 stores offset 5. Other links leave the
            // offset as it is.
            if (this.priceLink == ChartOrderPriceLink.TRIGGERED_LIMIT) {
                if (orderSide == OrderSide.BUY) {
                    priceOffset = price - masterOrder.getPrice();
                } else {
                    priceOffset = masterOrder.getPrice() - price;
                }
            } else if (this.priceLink == ChartOrderPriceLink.TRIGGERED_STOP) {
                if (orderSide == OrderSide.BUY) {
                    priceOffset = masterOrder.getPrice() - price;
                } else {
                    priceOffset = price - masterOrder.getPrice();
                }
            }
        }
    }

    /**
     * Method which provides priceLink resolution
     * relative to the price of the master order
     */
    @Override
    public Double getPrice() {
        // Offset orders need tradeGroup set and exactly one master. Otherwise, or with a link
        // other than the two triggered ones, the result is null.
        if (stopPrice != null) {
            return stopPrice;
        } else if (limitPrice != null) {
            return limitPrice;
        } else if (priceOffset != null) {
            // Here we should get price value of master order
            Set<AbstractTradingAction> tradingActions = tradeGroup.getMasters();
            if (tradingActions.size() != 1) {
                return null;
            }

            AbstractTradingAction masterOrder = tradingActions.iterator().next();
            if (masterOrder == null) {
                return null;
            }

            OrderSide orderSide = masterOrder.getSide();
            // A BUY master at 100 with offset 5 gives 105 for TRIGGERED_LIMIT and 95 for
            // TRIGGERED_STOP. A SELL master swaps the signs, giving 95 and 105.
            if (this.priceLink == ChartOrderPriceLink.TRIGGERED_LIMIT) {
                if (orderSide == OrderSide.BUY) {
                    return masterOrder.getPrice() + priceOffset;
                } else {
                    return masterOrder.getPrice() - priceOffset;
                }
            } else if (this.priceLink == ChartOrderPriceLink.TRIGGERED_STOP) {
                if (orderSide == OrderSide.BUY) {
                    return masterOrder.getPrice() - priceOffset;
                } else {
                    return masterOrder.getPrice() + priceOffset;
                }
            }
        }
        return null;
    }

    @Override
    public Boolean isModifiable() {
        return isModifiable;
    }

    public ChartOrderPriceLink getPriceLink() {
        return priceLink;
    }

    public Double getPriceOffset() {
        return priceOffset;
    }

    @Override
    public String toString() {
        return "ChartOrder{" +
                "id=" + id +
                ", symbol='" + symbol + '\'' +
                ", type=" + type +
                ", priceOffset=" + priceOffset +
                ", priceLink=" + priceLink +
                ", isModifiable=" + isModifiable +
                ", isAttached=" + isAttached +
                ", limitPrice=" + limitPrice +
                ", stopPrice=" + stopPrice +
                ", quantity=" + quantity +
                ", side=" + side +
                ", positionCode='" + positionCode + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartOrder)) {
            return false;
        }
        ChartOrder that = (ChartOrder) o;
        // Orders with null ids compare equal on this part, so they are then told apart by group
        // key and symbol only.
        if (!Objects.equals(id, that.id)) {
            return false;
        }
        // getGroupKey needs tradeGroup on both orders, and symbol must be non-null on this one.
        if (!getGroupKey().equals(that.getGroupKey())) {
            return false;
        }
        return this.symbol.equals(that.symbol);
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(id);
        result = 31 * result + getGroupKey().hashCode();
        result = 31 * result + symbol.hashCode();
        return result;
    }

    public Long getId() {
        return id;
    }

    public ChartOrderType getType() {
        return type;
    }

    public Double getLimitPrice() {
        return limitPrice;
    }

    public Double getStopPrice() {
        return stopPrice;
    }

    public void setIsAttached(Boolean isAttached) {
        this.isAttached = isAttached;
    }

    public Boolean getIsAttached() {
        return isAttached;
    }
}
