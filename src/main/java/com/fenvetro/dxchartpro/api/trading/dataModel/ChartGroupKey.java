/*
 * Identifies a trade group either by a position code and symbol pair or by an order chain id. Each
 * constructor sets only its own fields, so a key never holds both.
 */
package com.fenvetro.dxchartpro.api.trading.dataModel;

import java.util.Objects;

public final class ChartGroupKey {

    private String symbol;
    private String positionCode;
    private Integer chainId;

    public ChartGroupKey(String positionCode, String symbol) {
        if (positionCode == null || symbol == null) {
            // Both parts are required because equals relies on a non-null symbol to choose the
            // pair comparison.
            throw new IllegalArgumentException("PositionCode and symbol cannot be null.");
        }
        this.positionCode = positionCode;
        this.symbol = symbol;
    }

    public ChartGroupKey(int orderChainId) {
        this.chainId = orderChainId;
    }

    public Integer getChainId() {
        return chainId;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChartGroupKey)) {
            return false;
        }
        ChartGroupKey other = (ChartGroupKey) obj;
        // The receiver's symbol picks the mode: a pair key compares code and symbol, and a chain
        // key compares chain ids. A pair key ("P1","S") checked against chain key 5 fails, since
        // P1 is not null.
        if (symbol != null) {
            return Objects.equals(other.positionCode, positionCode) && Objects.equals(other.symbol, symbol);
        } else {
            return Objects.equals(other.chainId, chainId);
        }
    }

    @Override
    public int hashCode() {
        int result = symbol != null ? symbol.hashCode() : 0;
        result = 31 * result + (positionCode != null ? positionCode.hashCode() : 0);
        // Hashing all three fields stays consistent with equals, because the fields a mode does
        // not use are null.
        result = 31 * result + (chainId != null ? chainId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ChartGroupKey{"
                + "symbol='" + symbol + '\''
                + ", positionCode='" + positionCode + '\''
                + ", chainId=" + chainId
                + '}';
    }
}
