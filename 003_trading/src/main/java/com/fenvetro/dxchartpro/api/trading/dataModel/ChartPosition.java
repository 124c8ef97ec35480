/*
 * Holds an open position: the shared trade fields plus an entry price, with a key fixed at
 * construction. Positions report themselves as never modifiable. They compare equal by trade group
 * key, symbol and position code, so the trade group must be set before equals or hashCode is used.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

import java.util.Objects;

public final class ChartPosition extends AbstractTradingAction {

    private final ChartTradingActionKey key;
    private Double price;


    ChartPosition(String symbol, String positionCode, OrderSide side, Double quantity, Double price,
            Double lotSize, ChartInstrumentType chartInstrumentType) {
        super(symbol, positionCode, quantity, side, lotSize, chartInstrumentType);
        this.price = price;

        key = new PositiobKey(this);
    }

    @Override
    public ChartTradingActionKey getKey() {
        return key;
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
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartPosition)) {
            return false;
        }
        ChartPosition that = (ChartPosition) o;

        // getGroupKey reads tradeGroup, and symbol is dereferenced directly, so both must be
        // non-null here.
        if (!this.getGroupKey().equals(that.getGroupKey())) {
            return false;
        }
        if (!symbol.equals(that.symbol)) {
            return false;
        }
        return Objects.equals(that.positionCode, positionCode);
    }

    @Override
    public int hashCode() {
        int result = this.getGroupKey().hashCode();
        result = 31 * result + symbol.hashCode();
        // A null position code adds nothing to the hash, which matches equals treating two null
        // codes as equal.
        if (positionCode != null) {
            result = 31 * result + positionCode.hashCode();
        }

        return result;
    }

    @Override
    public Double getPrice() {
        return price;
    }
}
