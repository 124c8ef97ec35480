package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import com.dxfeed.glossary.PriceIncrements
import com.dxfeed.schedule.Schedule
import java.util.UUID
import kotlin.jvm.functions.Function0

/**
 * Container for all data required to execute a script.
 */
class DxScriptEnvironment(
    var uuid: UUID,
    var salt: UUID = UUID.randomUUID(),
    var version: Long,
    var candleSymbol: CandleSymbol,
    var candles: List<Candle>,
    var schedule: Schedule?,
    var priceIncrements: PriceIncrements,
    var expansionSize: Int = 0,
    var firstVisibleCandleIndexGetter: Function0<Int> = { 0 },
    var secondaryCandlesGetters: Map<CandleListKey, Function0<List<Candle>>> = LinkedHashMap(),
    val visualAttributes: MutableMap<String, String> = LinkedHashMap(),
)
