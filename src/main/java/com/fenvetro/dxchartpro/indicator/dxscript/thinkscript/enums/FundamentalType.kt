/*
 * Candle fields that GetValueFlexible selects, registered as ts.FundamentalType.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums

enum class FundamentalType {
    HIGH,
    LOW,
    CLOSE,
    OPEN,
    HL2,
    HLC3,
    OHLC4,
    VWAP,
    VOLUME
}
