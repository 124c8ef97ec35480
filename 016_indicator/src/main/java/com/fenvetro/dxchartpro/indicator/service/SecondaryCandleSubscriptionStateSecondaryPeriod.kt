package com.fenvetro.dxchartpro.indicator.service

import com.dxfeed.event.candle.CandleSymbol
import org.slf4j.Marker

/**
 * Combines candle subscription state with reference tracking; each instance gets its own
 * SubscriptionStateInUseImpl unless one is passed in.
 */
internal class SecondaryCandleSubscriptionStateSecondaryPeriod(
    candleSymbol: CandleSymbol,
    marker: Marker?,
    private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()
) : CandleSubscriptionState(candleSymbol, marker),
    SubscriptionStateInUse by useController
