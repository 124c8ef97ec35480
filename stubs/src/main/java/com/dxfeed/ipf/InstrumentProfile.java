/*
 * Stand-in for the market data API's instrument profile (outside code that can't be had here):
 * symbol, type (e.g. STOCK, FOREX), price increments in PriceIncrements' text form and trading
 * hours in Schedule's form; absent values are empty strings.
 */
package com.dxfeed.ipf;

public class InstrumentProfile {
    private final String symbol;
    private final String type;
    private final String priceIncrements;
    private final String tradingHours;

    /**
     * The dxFeed API class is built empty and filled by setters, unlike this stub.
     */
    public InstrumentProfile(String symbol, String type, String priceIncrements, String tradingHours) {
        this.symbol = symbol == null ? "" : symbol;
        this.type = type == null ? "" : type;
        this.priceIncrements = priceIncrements == null ? "" : priceIncrements;
        this.tradingHours = tradingHours == null ? "" : tradingHours;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getType() {
        return type;
    }

    public String getPriceIncrements() {
        return priceIncrements;
    }

    public String getTradingHours() {
        return tradingHours;
    }

    @Override
    public String toString() {
        return symbol + "," + type + "," + priceIncrements + "," + tradingHours;
    }
}
