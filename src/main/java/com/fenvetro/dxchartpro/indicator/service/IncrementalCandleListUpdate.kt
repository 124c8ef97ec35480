package com.fenvetro.dxchartpro.indicator.service

/**
 * Represents an incremental update to the candle list.
 *
 * @property updateType The type of the update (either [CandleListUpdateType.GROW_BACKWARD]
 * or [CandleListUpdateType.GROW_FORWARD]).
 *
 * @property newCandleCount The number of new candles added to the list that must be positive.
 *
 * @throws IllegalArgumentException if the `newCandleCount` is not positive.
 */
data class IncrementalCandleListUpdate(
    override val updateType: CandleListUpdateType,
    val newCandleCount: Int
) : CandleListUpdate() {
    /**
     * Runs for every construction, including copy(), so zero or negative counts from either
     * growForward or growBackward throw IllegalArgumentException.
     */
    init {
        require(newCandleCount > 0) { "The newCandleCount must be positive, $newCandleCount is passed" }
    }
}
