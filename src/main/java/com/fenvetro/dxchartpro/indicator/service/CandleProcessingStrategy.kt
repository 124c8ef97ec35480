package com.fenvetro.dxchartpro.indicator.service

/**
 * [CandleProcessingStrategy] specifies how incoming candles are processed.
 */
enum class CandleProcessingStrategy {
    /**
     * Process candles at the same rate as they arrive,
     * buffering them only if the processing of previous candle batch is not complete yet.
     */
    CANDLES_PROCESSED_AT_SAME_RATE_AS_ARRIVED,

    /**
     * Buffer candles while the previous batch is being processed.
     */
    BUFFERS_CANDLES_WHILE_PREVIOUS_PROCESSED
}
