/*
 * Streams candles from a dxFeed time-series subscription and groups them into batches. One shared
 * raw stream feeds two paths: a boundary observable judged from the first raw list, and a buffer
 * that collects raw lists until the boundary fires. If that list begins a snapshot without ending
 * it, the boundary waits for a list carrying SNAPSHOT_END or a two-second timeout; otherwise it
 * fires after a fixed 250 ms timer. Each buffer is merged into one list ordered by candle unique
 * value, and empty merges are dropped.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedEventListener;
import com.dxfeed.api.DXFeedTimeSeriesSubscription;
import com.dxfeed.event.IndexedEvent;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import io.reactivex.rxjava3.core.Observable;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DxCoreServerCandleLoader implements CandleLoader<CandleSymbol, Candle> {
    private static final Logger log = LoggerFactory.getLogger(DxCoreServerCandleLoader.class);
    /**
     * Longest wait for a SNAPSHOT_END list after a snapshot has begun.
     */
    private static final int SNAPSHOT_TIMER_DELAY = 2; // in seconds

    @Override
    public Observable<List<Candle>> getLiveStream(@NotNull DXFeed dxFeed, @NotNull CandleSymbol candleSymbol, @NotNull Instant from) {
        return getCandlesObservable(dxFeed, candleSymbol, from.toEpochMilli());
    }

    /**
     * Drops invalid candles and keeps one candle per unique value. When two candles share a key,
     * the one with the larger index stays, and with equal indices the later one replaces the
     * earlier. Example: two candles keyed 1000 with indices 5 then 3 keep index 5; with indices 3
     * then 5 they also keep 5.
     */
    static List<Candle> mergeBufferedCandles(@NotNull Collection<List<Candle>> lists) {
        if (lists.isEmpty()) {
            return Collections.emptyList();
        }
        // TreeMap keeps keys ascending, so the returned list is ordered by unique value.
        final Map<Long, Candle> result = new TreeMap<>();
        for (final List<Candle> list : lists) {
            list.stream()
                    .filter(CandleUtils::isValidCandle)
                    .forEach(candle -> {
                        Long key = CandleUtils.getCandleUniqueValue(candle);
                        Candle previousCandle = result.put(key, candle);
                        // The put has already replaced the old candle, so it is restored when its
                        // index is higher.
                        if (previousCandle != null && previousCandle.getIndex() > candle.getIndex()) {
                            // admit the latest (in time) index
                            result.put(key, previousCandle);
                        }
                    });
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Trace level prints every candle; debug level prints only the index range.
     */
    private static void log(Collection<Candle> candles, String place) {
        if (log.isTraceEnabled()) {
            log.trace("Candles at {}: {}", place, candles);
        } else if (log.isDebugEnabled()) {
            logDebug(candles, place);
        }
    }

    private static void logDebug(Collection<Candle> candles, String place) {
        final String printedCandles;
        if (candles.isEmpty()) {
            printedCandles = "[]";
        } else if (candles.size() == 1) {
            printedCandles = String.format("[%s]", candles.iterator().next().getIndex());
        } else {
            // Example: indices 4, 9 and 6 print as "[4:9]".
            long min = candles.stream().mapToLong(Candle::getIndex).min().orElse(-1);
            long max = candles.stream().mapToLong(Candle::getIndex).max().orElse(-1);
            printedCandles = String.format("[%s:%s]", min, max);
        }
        log.debug("Candles at {}: {}", place, printedCandles);
    }

    private static Observable<List<Candle>> getCandlesObservable(@NotNull DXFeed feed, @NotNull CandleSymbol symbol, long time) {
        // share lets the boundary and the buffer use one feed subscription, which is opened when
        // the first of them subscribes.
        final Observable<List<Candle>> raw = getRealCandlesObservable(feed, symbol, time).share();

        // repeat resubscribes after each boundary completes, so the next batch is judged from the
        // next raw list.
        final Observable<?> boundary = raw.take(1)
                .switchMap(candles -> {
                    // A first list without SNAPSHOT_BEGIN, or with both the begin and end flags,
                    // falls back to the 250 ms timer.
                    boolean hasStartSnapshot = candles.stream().anyMatch(candle -> hasFlag(candle, IndexedEvent.SNAPSHOT_BEGIN));
                    if (!hasStartSnapshot) {
                        return Observable.timer(50 * 5, TimeUnit.MILLISECONDS);
                    }

                    boolean hasEndSnpapshot = candles.stream().anyMatch(candle -> hasFlag(candle, IndexedEvent.SNAPSHOT_END));
                    if (hasEndSnpapshot) {
                        return Observable.timer(50 * 5, TimeUnit.MILLISECONDS);
                    }

                    log(candles, "SNAPSHOT_BEGIN");

                    // Only later raw lists are checked for SNAPSHOT_END. If none arrives within
                    // two seconds, the fallback empty list still fires the boundary so the buffer
                    // is flushed.
                    return raw.doOnNext(cs -> log(cs, "CHECK_SNAPSHOT_END"))
                            .filter(cs -> cs.stream().anyMatch(candle -> hasFlag(candle, IndexedEvent.SNAPSHOT_END)))
                            .take(1)
                            .doOnNext(cs -> log(cs, "FOUND_SNAPSHOT_END"))
                            .timeout(SNAPSHOT_TIMER_DELAY, TimeUnit.SECONDS, Observable.just(Collections.<Candle>emptyList()).doOnNext(cs -> log(cs, "SNAPSHOT_END_TIMEOUT")));
                }).repeat();

        // Each boundary emission closes the buffer of raw lists collected so far, and those lists
        // are then merged into one.
        final Observable<List<Candle>> result = raw.doOnNext(cs -> log(cs, "BEFORE_BUFFER"))
                .buffer(boundary)
                .map(DxCoreServerCandleLoader::mergeBufferedCandles)
                .filter(cs -> !cs.isEmpty())
                .doOnNext(cs -> log(cs, "AFTER_BUFFER"));
        return result;
    }

    private static Observable<List<Candle>> getRealCandlesObservable(DXFeed feed, CandleSymbol symbol, long time) {
        return Observable.create(emitter -> {
            final DXFeedTimeSeriesSubscription<Candle> subscription = feed.createTimeSeriesSubscription(Candle.class);
            // Each listener call is forwarded as one list; the listener is added before the
            // symbols are set, so events that arrive once the subscription starts reach the
            // emitter.
            final DXFeedEventListener<Candle> listener = emitter::onNext;
            subscription.addEventListener(listener);
            subscription.setFromTime(time);
            subscription.setSymbols(symbol);
            // Disposing the stream closes the feed subscription.
            emitter.setCancellable(subscription::close);
        });
    }

    private static boolean hasFlag(@NotNull Candle candle, int flag) {
        return (candle.getEventFlags() & flag) != 0;
    }

}
