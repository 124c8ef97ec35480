/*
 * Supplies the loader that batches candles around snapshot boundaries, keyed by CandleSymbol; each
 * call returns a new instance.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import org.jetbrains.annotations.NotNull;

public final class DxCoreServerCandleLoaderFactory implements CandleLoaderFactory<CandleSymbol, Candle> {
    @Override
    public @NotNull CandleLoader<CandleSymbol, Candle> createCandleLoader() {
        return new DxCoreServerCandleLoader();
    }
}
