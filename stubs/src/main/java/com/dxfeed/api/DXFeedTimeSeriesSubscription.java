/*
 * Stand-in for the market data API's time-series subscription (outside code that can't be had
 * here); DXFeed describes what it delivers. Setting the symbols or the from-time sends a new
 * snapshot.
 */
package com.dxfeed.api;

import com.dxfeed.event.IndexedEvent;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DXFeedTimeSeriesSubscription<E> {
    private final DXFeed feed;
    private final Class<?> eventType;
    private final List<DXFeedEventListener<E>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<Object> symbols = List.of();
    private volatile long fromTime;
    private volatile boolean closed;

    /**
     * This stub's constructor is package-private and bound to a feed. The library's subscription
     * has a public constructor that takes only the event type, and is attached to a feed
     * separately.
     */
    DXFeedTimeSeriesSubscription(DXFeed feed, Class<?> eventType) {
        this.feed = feed;
        this.eventType = eventType;
    }

    public void addEventListener(DXFeedEventListener<E> listener) {
        listeners.add(listener);
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
        sendSnapshot();
    }

    public void setSymbols(Object... symbols) {
        this.symbols = List.of(symbols);
        sendSnapshot();
    }

    public void close() {
        closed = true;
        feed.executor.execute(() -> feed.subscriptions.remove(this));
    }

    private void sendSnapshot() {
        if (closed || symbols.isEmpty())
            return;
        feed.executor.execute(() -> {
            if (!feed.subscriptions.contains(this))
                feed.subscriptions.add(this);
            for (Object symbol : symbols) {
                List<Candle> snapshot = new ArrayList<>(feed.getCandles(symbol));
                snapshot.removeIf(candle -> candle.getTime() < fromTime);
                if (snapshot.isEmpty()) {
                    Candle empty = new Candle();
                    empty.setEventSymbol(symbol instanceof CandleSymbol s ? s : CandleSymbol.valueOf(symbol.toString()));
                    empty.setEventFlags(IndexedEvent.REMOVE_EVENT);
                    snapshot.add(empty);
                }
                deliver(snapshot, true);
            }
        });
    }

    /** Hands the candles of the subscribed symbols from the from-time to the listeners; on the executor. */
    @SuppressWarnings("unchecked")
    void deliver(List<Candle> candles, boolean snapshot) {
        List<E> events = new ArrayList<>();
        for (Candle candle : candles) {
            if (closed || !eventType.isInstance(candle) || candle.getTime() < fromTime && !snapshot ||
                    symbols.stream().noneMatch(symbol -> symbol.toString().equals(candle.getEventSymbol().toString())))
                continue;
            Candle copy = new Candle(candle);
            copy.setEventFlags(candle.getEventFlags() & IndexedEvent.REMOVE_EVENT);
            events.add((E) copy);
        }
        if (events.isEmpty())
            return;
        if (snapshot) {
            IndexedEvent<?> first = (IndexedEvent<?>) events.get(0);
            first.setEventFlags(first.getEventFlags() | IndexedEvent.SNAPSHOT_BEGIN);
            IndexedEvent<?> last = (IndexedEvent<?>) events.get(events.size() - 1);
            last.setEventFlags(last.getEventFlags() | IndexedEvent.SNAPSHOT_END);
        }
        for (DXFeedEventListener<E> listener : listeners)
            listener.eventsReceived(events);
    }
}
