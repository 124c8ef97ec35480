/*
 * Streams candles for one symbol from a time-series subscription and groups updates so that the
 * initial history snapshot arrives as one merged batch. Raw event lists are shared between a
 * boundary stream and a buffer. The boundary decides when each buffer closes, based on the
 * snapshot begin and end flags. Each closed buffer is merged by candle time, stripped of removed
 * or incomplete candles, and emitted only if non-empty.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedEventListener;
import com.dxfeed.api.DXFeedTimeSeriesSubscription;
import com.dxfeed.event.IndexedEvent;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import io.reactivex.Observable;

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
     * Time to wait for the snapshot end after the snapshot begin was received.
     */
    private static final int SNAPSHOT_TIMER_DELAY = 2; //sec

    @Override
    public Observable<List<Candle>> getLiveStream(@NotNull DXFeed dxFeed, @NotNull CandleSymbol candleSymbol,
                                                  @NotNull Instant from) {
        return getCandlesObservable(dxFeed, candleSymbol, from.toEpochMilli());
    }

    /**
     * Merges given lists of candles and returns new buffered.
     */
    static List<Candle> mergeBufferedCandles(@NotNull Collection<List<Candle>> lists) {
        if (lists.isEmpty()) {
            return Collections.emptyList();
        }

        // A TreeMap keyed by candle time removes duplicate times and returns the result sorted by
        // ascending time.
        Map<Long, Candle> result = new TreeMap<>();
        for (List<Candle> list : lists) {
            list.stream().filter(CandleUtils::isValidCandle).forEach(candle -> {
                Long key = candle.getTime();
                Candle previousCandle = result.put(key, candle);

                /*
                If a candle with the same time was already received,
                keep the candle with the higher sequence.
                */
                if (previousCandle != null && previousCandle.getSequence() > candle.getSequence()) {
                    // Example: seq 7 then seq 5 at the same time keeps seq 7; on equal sequences
                    // the later candle stays, since put already stored it.
                    result.put(key, previousCandle);
                }

            });
        }

        return new ArrayList<>(result.values());
    }

    private static void log(Collection<Candle> candles, String place) {
        // Trace logs whole candles; debug logs only their index range, as built by logDebug.
        if (log.isTraceEnabled()) {
            log.trace("Candles at {}: {}", place, candles);
        } else if (log.isDebugEnabled()) {
            logDebug(candles, place);
        }
    }

    private static void logDebug(Collection<Candle> candles, String place) {
        String printedCandles;
        if (candles.isEmpty()) {
            printedCandles = "[]";
        } else if (candles.size() == 1) {
            printedCandles = String.format("[%s]", candles.iterator().next().getIndex());
        } else {
            // Several candles are shown as [min:max] of their indexes; -1 is never reached here
            // because the collection is non-empty.
            long min = candles.stream().mapToLong(Candle::getIndex).min().orElse(-1);
            long max = candles.stream().mapToLong(Candle::getIndex).max().orElse(-1);
            printedCandles = String.format("[%s:%s]", min, max);
        }
        log.debug("Candles at {}: {}", place, printedCandles);
    }

    private static Observable<List<Candle>> getCandlesObservable(@NotNull DXFeed feed,
                                                                 @NotNull CandleSymbol symbol, long time) {
        // share() lets the boundary and the buffered stream use one underlying subscription
        // instead of opening two.
        Observable<List<Candle>> raw = getRealCandlesObservable(feed, symbol, time).share();
        // Each boundary cycle waits for the next raw batch, then picks how long to keep the buffer
        // open; repeat() starts a new cycle once the chosen inner stream completes.
        Observable<?> boundary = raw
                .take(1) // wait 1-st update
                .switchMap(firstCandles -> {
                    boolean hasStartSnapshot = firstCandles.stream().anyMatch(candle -> hasFlag(candle, IndexedEvent.SNAPSHOT_BEGIN));
                    if (!hasStartSnapshot) { // not snapshot at all
                        // A batch without SNAPSHOT_BEGIN is an ordinary update, so the buffer
                        // closes after 250 ms and gathers any batches that follow closely.
                        return Observable.timer(250, TimeUnit.MILLISECONDS);
                    }
                    boolean hasEndSnpapshot = firstCandles.stream().anyMatch(candle -> hasFlag(candle, IndexedEvent.SNAPSHOT_END));
                    if (hasEndSnpapshot) { // snapshot completed at once, no 'snapshot_end' timer need
                        return Observable.timer(250, TimeUnit.MILLISECONDS);
                    }
                    // A snapshot has started but not finished: keep the buffer open until a batch
                    // with SNAPSHOT_END arrives, or for at most SNAPSHOT_TIMER_DELAY seconds,
                    // after which an empty list closes it anyway.
                    log(firstCandles, "SNAPSHOT_BEGIN");
                    return raw.doOnNext(candles -> log(candles, "CHECK_SNAPSHOT_END"))
                            .filter(candles -> candles.stream().anyMatch(candle -> hasFlag(candle, IndexedEvent.SNAPSHOT_END)))
                            .take(1)
                            .doOnNext(candles -> log(candles, "FOUND_SNAPSHOT_END"))
                            .timeout(SNAPSHOT_TIMER_DELAY, TimeUnit.SECONDS, Observable.just(Collections.<Candle>emptyList())
                                    .doOnNext(candles -> log(candles, "SNAPSHOT_END_TIMEOUT")));
                }).repeat();

        // buffer(boundary) collects every raw batch between boundary emissions, so a snapshot
        // split over several batches is merged into one list.
        Observable<List<Candle>> result = raw
                .doOnNext(candles -> log(candles, "BEFORE_BUFFER"))
                .buffer(boundary)
                .map(DxCoreServerCandleLoader::mergeBufferedCandles)
                .filter(candles -> !candles.isEmpty())
                .doOnNext(candles -> log(candles, "AFTER_BUFFER"));

        return result;
    }

    private static Observable<List<Candle>> getRealCandlesObservable(DXFeed feed, CandleSymbol symbol, long time) {
        return Observable.create(emitter -> {
            DXFeedTimeSeriesSubscription<Candle> subscription = feed.createTimeSeriesSubscription(Candle.class);
            // Each event list delivered by the subscription is emitted unchanged as one batch.
            DXFeedEventListener<Candle> listener = emitter::onNext;
            subscription.addEventListener(listener);
            // The listener and start time are set before setSymbols; disposing the stream closes
            // the subscription.
            subscription.setFromTime(time);
            subscription.setSymbols(symbol);
            emitter.setCancellable(subscription::close);
        });
    }

    private static boolean hasFlag(@NotNull Candle candle, int flag) {
        // True when any bit of flag is set in the candle's event flags.
        return (candle.getEventFlags() & flag) != 0;
    }
}
