/*
 * Holds the state a script run works on, which script functions reach by casting their context's
 * env: the candle list and symbol, the schedule, price increments, a key-value data map and state
 * messages keyed by ExecutionStateCode.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import com.dxfeed.glossary.PriceIncrements
import com.dxfeed.schedule.Schedule
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * By default, data and states are ConcurrentHashMap instances, while the other maps keep insertion
 * order.
 */
class DxScriptEnvironment(
    val data: MutableMap<String, Double> = ConcurrentHashMap(),
    var uuid: UUID,
    var version: Long,
    var candleSymbol: CandleSymbol,
    var candles: List<Candle>,
    var schedule: Schedule?,
    var priceIncrements: PriceIncrements,
    var expansionSize: Int = 0,
    var firstVisibleCandleIndexGetter: () -> Int = { 0 },
    var secondaryCandlesGetters: MutableMap<CandleListKey, () -> List<Candle>> = LinkedHashMap(),
    val visualAttributes: MutableMap<String, String> = LinkedHashMap(),
    var isForex: Boolean,
    val states: MutableMap<ExecutionStateCode, String> = ConcurrentHashMap(),
)
