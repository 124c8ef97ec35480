/*
 * Exposes a candle's volume as a double through a reusable function object.
 */
package com.fenvetro.dxchartpro.data

import com.dxfeed.event.candle.Candle

private object CandleVolumeAsDouble : (Candle) -> Double {
    override fun invoke(candle: Candle) = candle.volumeAsDouble
}
