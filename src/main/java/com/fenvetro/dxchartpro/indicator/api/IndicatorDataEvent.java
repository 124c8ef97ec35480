/*
 * Wraps one indicator data snapshot per event; unless overridden, the chart subscription is read
 * straight from that snapshot, so event and snapshot report the same symbol and start time.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.dxfeed.api.osub.TimeSeriesSubscriptionSymbol;
import com.dxfeed.event.candle.CandleSymbol;

import org.jetbrains.annotations.NotNull;

public interface IndicatorDataEvent {
    @NotNull IndicatorDataSnapshot getIndicatorDataSnapshot();

    default @NotNull TimeSeriesSubscriptionSymbol<CandleSymbol> getChartSubscription() {
        return getIndicatorDataSnapshot().getChartSubscription();
    }
}
