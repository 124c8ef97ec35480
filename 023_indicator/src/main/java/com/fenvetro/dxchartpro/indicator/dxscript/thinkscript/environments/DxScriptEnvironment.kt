/*
 * Bundles the inputs a script run reads: identity, version, candle series with its symbol,
 * optional schedule, tick size, and getters evaluated on demand.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import com.dxfeed.schedule.Schedule
import java.util.UUID

/**
 * The defaults give a first visible index of 0 and no secondary lists.
 */
class DxScriptEnvironment(
    var uuid: UUID,
    var version: Long,
    var candleSymbol: CandleSymbol,
    var candles: List<Candle>,
    var schedule: Schedule?,
    var tickSize: Double,
    var expansionSize: Int = 0,
    var firstVisibleCandleIndexGetter: () -> Int = { 0 },
    var secondaryCandlesGetters: Map<CandleListKey, () -> List<Candle>> = mutableMapOf()
)
