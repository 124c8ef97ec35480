/*
 * Collapses a candle list to one candle per unique value from CandleUtils, ordered ascending by
 * that value, unless the list is no larger than a threshold set by a system property. For each key
 * the kept candle is the one with the highest count for non-time-based chart types, or the highest
 * sequence otherwise. On ties the later candle in the input wins, because the comparison uses
 * less-or-equal.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.dxfeed.CandleUtils
import com.dxfeed.event.candle.Candle
import org.slf4j.LoggerFactory
import org.slf4j.Marker
import java.util.TreeMap

internal object CandlesReducer {
    const val THRESHOLD_KEY = "com.fenvetro.dxchartpro.indicator.service.CandlesReducer.THRESHOLD"

    private val log = LoggerFactory.getLogger(CandlesReducer.javaClass)
    /**
     * Read once when the object is first used. A non-numeric property value throws
     * NumberFormatException there. With the default of 1, empty and single-candle lists come back
     * unchanged.
     */
    private val THRESHOLD: Int = System.getProperty(THRESHOLD_KEY)?.toInt() ?: 1

    fun reduceCandles(marker: Marker, candles: List<Candle>): List<Candle> {
        log.trace(marker, "Incoming candles size: ${candles.size}")
        if (candles.size <= THRESHOLD) {
            log.trace(marker, "Returning candles 'as is' due to threshold rule")
            return candles
        }

        val orderedCandles = TreeMap<Long, Candle>()
        for (candle in candles) {
            val uniqueValue = CandleUtils.getCandleUniqueValue(candle)
            val isNonTimeBasedChartType = CandleUtils.isNonTimeBasedChartType(candle)

            val shouldUpdateCandle = orderedCandles[uniqueValue].let {
                when (it) {
                    null -> true
                    else -> when {
                        isNonTimeBasedChartType -> it.count <= candle.count
                        else -> it.sequence <= candle.sequence
                    }
                }
            }
            if (shouldUpdateCandle) {
                orderedCandles[uniqueValue] = candle
            }
        }

        val result = orderedCandles.values.toList()
        log.trace(marker, "Reduced candles size: ${result.size}")
        return result
    }
}
