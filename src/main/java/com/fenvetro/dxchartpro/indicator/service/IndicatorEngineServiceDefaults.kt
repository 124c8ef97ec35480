/*
 * Holds a global, mutable default candle processing strategy, initially set to buffering.
 */
package com.fenvetro.dxchartpro.indicator.service

object IndicatorEngineServiceDefaults {
    var candleProcessingStrategy: CandleProcessingStrategy =
        CandleProcessingStrategy.BUFFERS_CANDLES_WHILE_PREVIOUS_PROCESSED
}
