/*
 * Stand-in for the market data API's feed (outside code that can't be had here): a small feed in
 * memory. The host puts candles into it with publish(...). A time-series subscription gets, for
 * each of its symbols, the stored candles from its from-time as one snapshot (newest first, the
 * first flagged SNAPSHOT_BEGIN and the last SNAPSHOT_END; an empty snapshot is one candle flagged
 * SNAPSHOT_BEGIN | SNAPSHOT_END | REMOVE_EVENT), then each candle published afterwards.
 * Within a symbol (matched by its string form) a candle is identified by its index: publishing a
 * candle with the index of a stored one replaces it, and with REMOVE_EVENT removes it. Everything
 * is delivered, in order, on the feed's own thread.
 */
package com.dxfeed.api;

import com.dxfeed.event.IndexedEvent;
import com.dxfeed.event.candle.Candle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The dxFeed DXFeed class is abstract and has no publish method; events are published through
 * DXPublisher there.
 */
public class DXFeed {
    private static final DXFeed INSTANCE = new DXFeed();

    final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "feed");
        thread.setDaemon(true);
        return thread;
    });
    // touched on the executor only
    private final Map<String, NavigableMap<Long, Candle>> candles = new HashMap<>();
    final List<DXFeedTimeSeriesSubscription<?>> subscriptions = new ArrayList<>();

    /** The feed shared by the host and the chart. */
    public static DXFeed getInstance() {
        return INSTANCE;
    }

    public <E extends IndexedEvent<?>> DXFeedTimeSeriesSubscription<E> createTimeSeriesSubscription(Class<? extends E> eventType) {
        return new DXFeedTimeSeriesSubscription<>(this, eventType);
    }

    /** Stores copies of the candles and hands them to the subscribers of their symbols. */
    public void publish(Candle... events) {
        List<Candle> copies = new ArrayList<>();
        for (Candle event : events)
            copies.add(new Candle(event));
        executor.execute(() -> {
            for (Candle candle : copies) {
                NavigableMap<Long, Candle> stored = candles.computeIfAbsent(candle.getEventSymbol().toString(), s -> new TreeMap<>());
                if ((candle.getEventFlags() & IndexedEvent.REMOVE_EVENT) != 0)
                    stored.remove(candle.getIndex());
                else
                    stored.put(candle.getIndex(), candle);
            }
            for (DXFeedTimeSeriesSubscription<?> subscription : subscriptions)
                subscription.deliver(copies, false);
        });
    }

    /** The stored candles of the symbol, newest first; called on the executor. */
    List<Candle> getCandles(Object symbol) {
        return new ArrayList<>(candles.getOrDefault(symbol.toString(), new TreeMap<>()).descendingMap().values());
    }
}
