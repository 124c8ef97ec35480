/*
 * Entry point to the indicator packages: it lists them, registers listeners for package changes,
 * and can create per-instrument indicator sets.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.glossary.PriceIncrements;
import com.dxfeed.schedule.Schedule;

import java.time.Instant;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Indicators {

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void destroy() {}

    /**
     * @return collection of packages descriptions
     */
    Collection<IndicatorPackageDescription> getPackages();

    /**
     * @param listener listener to be added.
     */
    void addIndicatorPackageListener(IndicatorPackageListener listener);

    /**
     * @param listener listener to be removed.
     */
    void removeIndicatorPackageListener(IndicatorPackageListener listener);

    /**
     * Unsupported unless overridden by the implementation.
     */
    default InstrumentIndicators createInstrumentIndicators(@NotNull CandleSymbol candleSymbol,
                                                            @NotNull Instant fromTime,
                                                            @Nullable Schedule tradingSchedule,
                                                            PriceIncrements priceIncrements,
                                                            Object chartStateModel,
                                                            Object chartInstrumentService,
                                                            Object chartConfiguration) {
        // The default refuses every call, so only implementations that override this method can
        // build per-instrument indicators. All arguments, including the loosely typed chart
        // objects, pass straight to that override.
        throw new UnsupportedOperationException();
    }
}
