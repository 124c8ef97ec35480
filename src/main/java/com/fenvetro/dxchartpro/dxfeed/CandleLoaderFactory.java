/*
 * Supplies new candle loaders; each implementation chooses the loader type and its settings.
 */
package com.fenvetro.dxchartpro.dxfeed;

import org.jetbrains.annotations.NotNull;

public interface CandleLoaderFactory<Symbol, Event> {
    @NotNull CandleLoader<Symbol, Event> createCandleLoader();
}
