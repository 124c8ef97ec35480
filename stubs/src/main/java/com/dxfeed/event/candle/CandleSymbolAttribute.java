/*
 * Stand-in for the market data API's candle symbol attribute (outside code that can't be had here):
 * implemented by CandlePeriod, CandlePrice and CandleSession, each of which sets its part of a
 * CandleSymbol.
 */
package com.dxfeed.event.candle;

/**
 * Empty here; the dxFeed interface declares changeAttributeForSymbol and checkInAttributeImpl.
 */
public interface CandleSymbolAttribute {
}
