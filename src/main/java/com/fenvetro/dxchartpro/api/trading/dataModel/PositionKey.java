/*
 * Key for a position, made of the symbol and position code read from the action when the key is
 * built, so later changes to the action do not change the key. Equality and hash treat null in
 * either part as an ordinary value, and every instance reports the POSITION type.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import java.util.Objects;

class PositionKey implements ChartTradingActionKey {

    private final String symbol;
    private final String positionCode;

    PositionKey(ChartTradingAction tradingAction) {
        this.symbol = tradingAction.getSymbol();
        this.positionCode = tradingAction.getPositionCode();
    }

    @Override
    public ChartTradingType getType() {
        return ChartTradingType.POSITION;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PositionKey)) {
            return false;
        }
        PositionKey that = (PositionKey) o;
        if (!Objects.equals(symbol, that.symbol)) {
            return false;
        }
        return Objects.equals(that.positionCode, positionCode);
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0, which matches equals, where two nulls compare equal.
        int result = symbol != null ? symbol.hashCode() : 0;
        result = 31 * result + (positionCode != null ? positionCode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PositionKey{" +
                "symbol='" + symbol + '\'' +
                ", positionCode='" + positionCode + '\'' +
                '}';
    }
}
