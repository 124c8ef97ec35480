/*
 * Reduces a candle to a single double; as a fun interface, it can be implemented by a lambda.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.dxfeed.event.candle.Candle

fun interface CandleFieldExtractor {
    fun extract(candle: Candle): Double

}
