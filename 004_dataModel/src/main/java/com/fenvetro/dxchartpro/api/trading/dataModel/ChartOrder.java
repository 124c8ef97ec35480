/*
 * Holds one chart order whose price is either absolute (a stop or limit price) or an offset from
 * the single master action of its trade group. Reading or moving the price converts between the
 * two forms. The builder creates instances through the package-private constructor, which builds
 * the key from the finished order as its last step. getPrice and setPrice share the same priority
 * and sign rules, so a price written by setPrice reads back unchanged. Equality and hashing use
 * only id, group key and symbol, never prices.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

import java.util.Set;

public final class ChartOrder extends AbstractTradingAction {

    /**
     * Identity key created once in the constructor and returned by getKey; changing prices does
     * not rebuild it.
     */
    private ChartTradingActionKey key;

    protected Integer id;
    protected ChartOrderType type;
    protected Double limitPrice;
    protected Double stopPrice;
    protected Boolean isModifiable;
    /**
     * The constructor never sets this, so it stays null until setIsAttached is called.
     */
    protected Boolean isAttached;
    protected ChartOrderPriceLink priceLink;
    protected Double priceOffset;

    ChartOrder(Integer id, String symbol, String positionCode, ChartOrderType type, OrderSide side, Double quantity,
        Double limitPrice, Double stopPrice, Boolean isModifiable, ChartOrderPriceLink priceLink, Double priceOffset,
        Double lotSize, ChartInstrumentType instrumentType)
    {
        super(symbol, positionCode, quantity, side, lotSize, instrumentType);
        this.id = id;
        this.type = type;
        this.limitPrice = limitPrice;
        this.stopPrice = stopPrice;
        this.isModifiable = isModifiable;
        this.priceLink = priceLink;
        this.priceOffset = priceOffset;

        // Built last so the key sees every field already assigned.
        this.key = new OrderKey(this);
    }

    @Override
    public ChartTradingActionKey getKey() {
        return key;
    }

    /**
     * Writes to the first price kind present, checked as stop, then limit, then offset. For an
     * offset order it stores the offset that makes getPrice return the given price:
     * TRIGGERED_LIMIT with a BUY master at 100 and price 105 gives offset 5.
     */
    public void setPrice(Double price) {
        if (stopPrice != null) {
            stopPrice = price;
        } else if (limitPrice != null) {
            limitPrice = price;
        } else if (priceOffset != null) {
            Set<AbstractTradingAction> actions = this.tradeGroup.getMasters();
            // Without exactly one master there is no reference price, so the move is dropped
            // without notice.
            if (actions.size() != 1) {
                return;
            }
            AbstractTradingAction masterOrder = actions.iterator().next();
            if (masterOrder == null) {
                return;
            }
            OrderSide orderSide = masterOrder.getSide();

            // Any priceLink other than these two leaves the offset unchanged.
            if (priceLink == ChartOrderPriceLink.TRIGGERED_LIMIT) {
                if (orderSide == OrderSide.BUY) {
                    priceOffset = price - masterOrder.getPrice();
                } else {
                    priceOffset = masterOrder.getPrice() - price;
                }
            } else if (priceLink == ChartOrderPriceLink.TRIGGERED_STOP) {
                if (orderSide == OrderSide.BUY) {
                    priceOffset = masterOrder.getPrice() - price;
                } else {
                    priceOffset = price - masterOrder.getPrice();
                }
            }
        }
    }

    /**
     * A stop price wins over a limit price when both are set. An offset order resolves against its
     * single master: TRIGGERED_LIMIT adds the offset for a BUY master (100 + 5 = 105) and
     * subtracts it for SELL, and TRIGGERED_STOP does the reverse. The result is null when no price
     * field is set, when there is not exactly one master, or when the link is another value.
     */
    @Override
    public Double getPrice() {
        if (this.stopPrice != null) {
            return stopPrice;
        }
        if (this.limitPrice != null) {
            return limitPrice;
        }

        if (this.priceOffset != null) {
            Set<AbstractTradingAction> actions = this.tradeGroup.getMasters();
            if (actions.size() != 1) {
                return null;
            }

            AbstractTradingAction masterOrder = actions.iterator().next();
            if (masterOrder == null) {
                return null;
            }
            OrderSide orderSide = masterOrder.getSide();

            if (priceLink == ChartOrderPriceLink.TRIGGERED_LIMIT) {
                if (orderSide == OrderSide.BUY) {
                    return masterOrder.getPrice() + priceOffset;
                } else {
                    return masterOrder.getPrice() - priceOffset;
                }
            } else if (priceLink == ChartOrderPriceLink.TRIGGERED_STOP) {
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

    /**
     * id and symbol are dereferenced, so they must be non-null. Prices, side and quantity are
     * ignored, so an order stays equal to itself after its price is moved.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartOrder)) {
            return false;
        }

        ChartOrder that = (ChartOrder) o;

        if (!id.equals(that.id)) {
            return false;
        }

        if (!getGroupKey().equals(that.getGroupKey())) {
            return false;
        }

        return symbol.equals(that.symbol);
    }

    /**
     * Combines the same three fields as equals with the usual multiplier of 31, so equal orders
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + getGroupKey().hashCode();
        result = 31 * result + symbol.hashCode();
        return result;
    }

    public Integer getId() {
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
