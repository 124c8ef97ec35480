package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.api.DXFeed;

import io.reactivex.rxjava3.core.Observable;

import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Loads candle-like events for a symbol from a feed and exposes them as a reactive stream of
 * batches.
 */
public interface CandleLoader<Symbol, Event> {

    /**
     * Returns an observable to receive live stream of updates starting at specified time.
     *
     * @param dxFeed The feed to subscribe to.
     * @param symbol The symbol.
     * @param fromTime The moment of time to start subscription at.
     * @return observable stream of event lists for the symbol.
     *
     * @see Observable
     */
    Observable<List<Event>> getLiveStream(@NotNull DXFeed dxFeed, @NotNull Symbol symbol, @NotNull Instant fromTime);
}
