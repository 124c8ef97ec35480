/*
 * Serves indicator calculations a window of candles: the visible primary candles plus up to
 * expectedPrefetch earlier ones. For each secondary symbol with the primary period, it also serves
 * a list aligned to the primary candles by time, with null where no candle matches. Secondary
 * alignments are cached and rebuilt lazily on the next read after candlesChanged marks them dirty.
 * Custom-period symbols are not aligned; their candles are returned whole from getCandles.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.dxfeed.event.candle.Candle
import kotlin.math.min

internal class IndicatorCalculatorCandleInputImpl(
    private val primaryCandleSubscriptionState: PrimaryCandleSubscriptionState,
    secondaryCandleSubscriptionStatesPrimaryPeriod: Map<CandleListKey, CandleSubscriptionState>,
    private val secondaryCandleSubscriptionStatesSecondaryPeriod: Map<CandleListKey, CandleSubscriptionState>,
    private val expectedPrefetch: Int,
    private val getCandles: (CandleSubscriptionState) -> List<Candle>
) : IndicatorCalculatorCandleInput {

    override val primaryCandleListKey: CandleListKey = primaryCandleSubscriptionState.candleListKey
    val defaultPeriodCandleListKeys: Set<CandleListKey> =
        secondaryCandleSubscriptionStatesPrimaryPeriod.keys + setOf(primaryCandleListKey)
    /**
     * These are snapshots that primaryCandleChanged compares against to decide whether the shape
     * of the window has moved.
     */
    private var lastVisibleCandleCount = visibleCandleCount
    private var lastActualPrefetch = actualPrefetch

    /**
     * Предполагаемое значение префетча
     * Фактическое - если возможно это оно
     */
    private val actualPrefetch: Int
        get() = min(expectedPrefetch, primaryCandleSubscriptionState.firstVisibleCandleIndex)
    private val visibleCandleCount: Int
        get() = primaryCandleSubscriptionState.visibleCandleCount

    //Индекс первой входной свечи в списке свечей первичного символа
    private val candleInputsOffset: Int
        get() = primaryCandleSubscriptionState.firstVisibleCandleIndex - actualPrefetch

    /**
     * Prefetch is capped by the candles that exist before the first visible one. With
     * expectedPrefetch 50 and firstVisibleCandleIndex 30, prefetch is 30, the offset is 0, and 30
     * plus the visible candles are counted. With expectedPrefetch 20, the offset is 10.
     */
    override val candleDefaultPeriodCount: Int
        get() = actualPrefetch + visibleCandleCount
    /**
     * Only primary-period secondary symbols are wrapped here. Custom-period keys are looked up
     * directly in getCustomPeriodCandles.
     */
    private val secondaryCandlesMap: Map<CandleListKey, SecondarySymbolCandleInput>

    val customPeriodCandleListKeys: Set<CandleListKey>
        get() = secondaryCandleSubscriptionStatesSecondaryPeriod.keys

    init {
        secondaryCandlesMap = secondaryCandleSubscriptionStatesPrimaryPeriod.mapValues {
            SecondarySymbolCandleInput(it.value)
        }
    }

    private fun hasDefaultPeriod(key: CandleListKey) = key.period == primaryCandleListKey.period

    /**
     * Primary candles are served as fetched. A secondary key not in secondaryCandlesMap fails
     * requireNotNull.
     */
    private fun getAlignedCandles(instrumentKey: CandleListKey): List<Candle?> = when (instrumentKey) {
        primaryCandleListKey -> selectCandles()
        else -> requireNotNull(secondaryCandlesMap[instrumentKey]).let {
            it.ensureComputed()
            it.candlesAligned
        }
    }

    private fun selectCandles(): List<Candle> = getCandles(primaryCandleSubscriptionState)

    override fun getDefaultPeriodCandle(key: CandleListKey, index: Int): Candle? {
        check(hasDefaultPeriod(key)) { "Given instrument key $key has custom period" }
        val alignedCandles = getAlignedCandles(key)
        // The index is relative to the window. With offset 10, index 0 reads source position 10,
        // and positions past either end give null.
        val sourceIndex = index + candleInputsOffset
        return if (sourceIndex in 0 until alignedCandles.size) alignedCandles[sourceIndex] else null
    }

    fun getDefaultPeriodCandles(key: CandleListKey): List<Candle?> {
        check(hasDefaultPeriod(key)) { "Given instrument key $key has custom period" }
        return getAlignedCandles(key).let {
            // An offset at or beyond the list size yields an empty list instead of calling
            // subList.
            if (candleInputsOffset < it.size) {
                it.subList(candleInputsOffset, it.size)
            } else listOf()
        }
    }

    /**
     * Keys that are neither the primary key nor a cached primary-period secondary are ignored.
     */
    fun candlesChanged(instrumentKey: CandleListKey) {
        when {
            instrumentKey == primaryCandleListKey -> primaryCandleChanged()
            hasDefaultPeriod(instrumentKey) && instrumentKey in secondaryCandlesMap ->
                requireNotNull(secondaryCandlesMap[instrumentKey]).markDirty()
        }
    }

    /**
     * Secondary alignments are invalidated only when the visible count or the actual prefetch
     * differs from the previous call.
     */
    private fun primaryCandleChanged() {
        val newVisibleCandleCount = visibleCandleCount
        val newActualPrefetch = actualPrefetch
        if (lastVisibleCandleCount != newVisibleCandleCount || lastActualPrefetch != newActualPrefetch) {
            lastVisibleCandleCount = newVisibleCandleCount
            lastActualPrefetch = newActualPrefetch
            secondaryCandlesMap.values.forEach { it.markDirty() }
        }
    }

    override fun getCustomPeriodCandles(key: CandleListKey): List<Candle> {
        check(!hasDefaultPeriod(key)) { "Given instrument key $key hasn't got custom period" }
        // A key missing from the custom-period map makes the cast fail with an exception.
        return getCandles(secondaryCandleSubscriptionStatesSecondaryPeriod[key] as CandleSubscriptionState)
    }

    /**
     * Starts dirty, so the first ensureComputed builds the alignment. The result always holds one
     * entry per primary candle, which is also the length appendNulls pads to.
     */
    private inner class SecondarySymbolCandleInput(private val state: CandleSubscriptionState) {

        private val _candlesAligned = ArrayList<Candle?>()

        val candlesAligned: List<Candle?> get() = _candlesAligned

        private var isDirty = true

        fun markDirty() {
            isDirty = true
        }

        fun ensureComputed() {
            if (isDirty) {
                recompute()
                isDirty = false
            }
        }

        fun recompute() {
            val primaryCandles = getCandles(primaryCandleSubscriptionState)
            val secondaryCandles = getCandles(state)
            _candlesAligned.clear()
            _candlesAligned.ensureCapacity(primaryCandles.size)
            if (secondaryCandles.isEmpty()) {
                appendNulls(primaryCandles)
                return
            }

            // This is a two-pointer merge that relies on both lists being in ascending time order.
            // For primary times 1,2,3,4 and secondary times 2,4, the result is null, c2, null, c4.
            var secondaryIndex = 0
            for (i in primaryCandles.indices) {
                val primaryCandle = primaryCandles[i]
                val requiredCandleTime = primaryCandle.time
                // Skips secondary candles older than the required time; the list is non-empty here.
                while (secondaryCandles[secondaryIndex].time < requiredCandleTime) {
                    // Once the secondary list runs out, no later primary candle can match, so the
                    // remainder is padded with nulls.
                    secondaryIndex++
                    if (secondaryIndex == secondaryCandles.size) {
                        appendNulls(primaryCandles)
                        return
                    }
                }

                if (secondaryCandles[secondaryIndex].time == requiredCandleTime) {
                    _candlesAligned.add(secondaryCandles[secondaryIndex])
                    secondaryIndex++
                    if (secondaryIndex == secondaryCandles.size) {
                        appendNulls(primaryCandles)
                        return
                    }
                } else {
                    _candlesAligned.add(null)
                }
            }
        }

        private fun appendNulls(primaryCandles: List<Candle>) {
            while (_candlesAligned.size < primaryCandles.size) _candlesAligned.add(null)
        }
    }
}
