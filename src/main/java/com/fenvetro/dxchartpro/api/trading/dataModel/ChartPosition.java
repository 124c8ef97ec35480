/*
 * Models an open position as a trading action with a price and a key made once from the position
 * itself. A position always reports itself as not modifiable. Equality compares only the group
 * key, symbol and position code, and hashCode combines the same three, so equal positions hash
 * alike.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

import java.util.Objects;

final public class ChartPosition extends AbstractTradingAction {
    private final ChartTradingActionKey key;
    private Double price;

    /**
     * Package-private, so only code in this package can create positions.
     */
    ChartPosition(String symbol, String positionCode, OrderSide side, Double quantity, Double price, Double lotSize, ChartInstrumentType instrumentType) {
        super(symbol, positionCode, quantity, side, lotSize, instrumentType);
        this.price = price;
        // Built after super and price are assigned, so whatever the key reads from this position
        // is already set.
        key = new PositionKey(this);
    }

    @Override
    public ChartTradingActionKey getKey() {
        return key;
    }



    @Override
    public Double getPrice() {
        return price;
    }

    @Override
    public Boolean isModifiable() {
        return false;
    }

    @Override
    public String toString() {
        return "ChartPosition{" +
                "symbol='" + symbol + '\'' +
                ", positionCode='" + positionCode + '\'' +
                ", side=" + side +
                ", quantity=" + quantity +
                ", price=" + price +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChartPosition)) return false;
        ChartPosition position = (ChartPosition) o;

        if (!getGroupKey().equals(position.getGroupKey())) return false;
        // Symbol must be non-null here and in hashCode, or these calls throw.
        if (!symbol.equals(position.symbol)) return false;
        return Objects.equals(position.positionCode, positionCode);
    }

    @Override
    public int hashCode() {
        int result = getGroupKey().hashCode();
        result = 31 * result + symbol.hashCode();
        // A null position code adds nothing to the hash, which keeps two null codes equal and
        // hashing alike, matching Objects.equals.
        if (positionCode != null) result = 31 * result + positionCode.hashCode();
        return result;
    }
}
