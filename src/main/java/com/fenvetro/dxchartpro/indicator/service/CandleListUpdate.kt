package com.fenvetro.dxchartpro.indicator.service

import kotlin.jvm.JvmStatic

/**
 * Represents an update to the candle list. It can either be a full update
 * ([CandleListUpdateType.RESET] - entire list was changed), partial update
 * ([CandleListUpdateType.HEAD_UPDATE] - head of the list was changed),
 * or an incremental update ([CandleListUpdateType.GROW_BACKWARD] and
 * [CandleListUpdateType.GROW_FORWARD] - new candles were added to the list).
 */
sealed class CandleListUpdate {

    /**
     * Returns the type of update, either a full update or an incremental one.
     */
    abstract val updateType: CandleListUpdateType

    /**
     * RESET and HEAD_UPDATE are shared singletons, so reset() and headUpdate() always return the
     * same instance; only incremental updates are created per call.
     */
    companion object {

        /**
         * Returns the [CandleListUpdate] representing reset (full update).
         */
        fun reset(): CandleListUpdate = RESET

        /**
         * Returns the [CandleListUpdate] representing update of the end of the list
         * such as the last incomplete candle update.
         */
        fun headUpdate(): CandleListUpdate = HEAD_UPDATE

        /**
         * Returns the [CandleListUpdate] representing the addition of [newCandleCount]
         * candles after the last candle in the list.
         */
        fun growForward(newCandleCount: Int): CandleListUpdate =
            IncrementalCandleListUpdate(CandleListUpdateType.GROW_FORWARD, newCandleCount)

        /**
         * Returns the [CandleListUpdate] representing the addition of [newCandleCount]
         * candles before the first candle in the list.
         */
        fun growBackward(newCandleCount: Int): CandleListUpdate =
            IncrementalCandleListUpdate(CandleListUpdateType.GROW_BACKWARD, newCandleCount)

        /**
         * Returns the [CandleListUpdate] with the specified [updateType], where [newCandleCount] is
         * the number of new candles added to the list for incremental updates. For a complete
         * update (reset) the [newCandleCount] is ignored.
         */
        @JvmStatic
        fun of(updateType: CandleListUpdateType, newCandleCount: Int? = null): CandleListUpdate =
            when (updateType) {
                // For RESET and HEAD_UPDATE any newCandleCount, including null, is ignored.
                CandleListUpdateType.RESET -> reset()
                CandleListUpdateType.HEAD_UPDATE -> headUpdate()
                // A null count throws here; a zero or negative count is rejected later by
                // IncrementalCandleListUpdate's init block.
                CandleListUpdateType.GROW_BACKWARD -> growBackward(newCandleCount ?: throw IllegalArgumentException("newCandleCount is null"))
                CandleListUpdateType.GROW_FORWARD -> growForward(newCandleCount ?: throw IllegalArgumentException("newCandleCount is null"))
            }

    }

}
