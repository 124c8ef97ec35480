/*
 * Stand-in for the market data API's candle symbol (outside code that can't be had here).
 * Written as the base symbol followed, when any attribute differs from its default, by the
 * attributes in braces: a period after "=", "price=" and "session=", e.g. AAPL{=5m,price=bid}.
 * Defaults (one tick, LAST, ANY) are not written, so equal symbols have equal strings.
 */
package com.dxfeed.event.candle;

import java.util.Locale;

/**
 * Only the period, price and session attributes exist here. dxFeed also has exchange, alignment
 * and price level.
 */
public final class CandleSymbol {
    private static final CandlePeriod DEFAULT_PERIOD = CandlePeriod.valueOf(1, CandleType.TICK);

    private final String baseSymbol;
    private CandlePeriod period = DEFAULT_PERIOD;
    private CandlePrice price = CandlePrice.DEFAULT;
    private CandleSession session = CandleSession.ANY;

    private CandleSymbol(String baseSymbol) {
        this.baseSymbol = baseSymbol;
    }

    /** Parses a symbol such as AAPL or AAPL{=5m,price=bid,session=regular}. */
    public static CandleSymbol valueOf(String symbol) {
        int brace = symbol.indexOf('{');
        if (brace < 0)
            return new CandleSymbol(symbol);
        if (!symbol.endsWith("}"))
            throw new IllegalArgumentException("Invalid candle symbol: " + symbol);
        CandleSymbol result = new CandleSymbol(symbol.substring(0, brace));
        for (String attribute : symbol.substring(brace + 1, symbol.length() - 1).split(",")) {
            int eq = attribute.indexOf('=');
            String key = eq < 0 ? "" : attribute.substring(0, eq).trim();
            String value = attribute.substring(eq + 1).trim();
            switch (key) {
                case "" -> result.period = CandlePeriod.parse(value);
                case "price" -> result.price = CandlePrice.parse(value);
                case "session" -> result.session = CandleSession.parse(value);
                default -> throw new IllegalArgumentException("Unknown candle symbol attribute: " + attribute);
            }
        }
        return result;
    }

    /** The symbol with the given attributes in place of its own. */
    public static CandleSymbol valueOf(String symbol, CandleSymbolAttribute attribute, CandleSymbolAttribute... attributes) {
        CandleSymbol result = valueOf(symbol);
        result.set(attribute);
        for (CandleSymbolAttribute a : attributes)
            result.set(a);
        return result;
    }

    private void set(CandleSymbolAttribute attribute) {
        if (attribute instanceof CandlePeriod p)
            period = p;
        else if (attribute instanceof CandlePrice p)
            price = p;
        else if (attribute instanceof CandleSession s)
            session = s;
    }

    public String getBaseSymbol() {
        return baseSymbol;
    }

    public CandlePeriod getPeriod() {
        return period;
    }

    public CandlePrice getPrice() {
        return price;
    }

    public CandleSession getSession() {
        return session;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CandleSymbol && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder attributes = new StringBuilder();
        if (!period.equals(DEFAULT_PERIOD))
            attributes.append(",=").append(period);
        if (price != CandlePrice.DEFAULT)
            attributes.append(",price=").append(price.name().toLowerCase(Locale.ROOT));
        if (session != CandleSession.ANY)
            attributes.append(",session=").append(session.name().toLowerCase(Locale.ROOT));
        return attributes.length() == 0 ? baseSymbol : baseSymbol + "{" + attributes.substring(1) + "}";
    }
}
