/*
 * Defines the contract for holders that push one kind of script entity into the calculator output
 * for a given candle, and report how many entities they hold.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.dxfeed.event.candle.Candle

import java.util.function.IntFunction

interface EntitiesHolder {

    fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle?>,
        recomputeLastCandle: Boolean,
    )

    fun size(): Int

}
