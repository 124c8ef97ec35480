/*
 * On each call, reads the Ref's current element so that later reassignments are seen. It casts
 * that element to CandleSubscriptionState and returns its candles for the secondary period.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.dxfeed.event.candle.Candle
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class SecondaryPeriodCandlesFunction(private val state: Ref.ObjectRef<SecondaryCandleSubscriptionStateSecondaryPeriod>) : Lambda<List<Candle>>(0), Function0<List<Candle>> {

    override fun invoke(): List<Candle> {
        return state.element
                .let { it as CandleSubscriptionState }
                .candles
    }
}
