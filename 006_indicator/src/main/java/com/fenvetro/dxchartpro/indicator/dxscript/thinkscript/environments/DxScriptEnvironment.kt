/*
 * Mutable context the ThinkScript functions read via FunContext.env: the candle symbol, its
 * candles, an optional schedule and the tick size.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments

import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import com.dxfeed.schedule.Schedule

class DxScriptEnvironment(var candleSymbol: CandleSymbol,
                          var candles: List<Candle>,
                          var schedule: Schedule?,
                          var tickSize: Double)
