/*
 * Stand-in for the market data API's indexed event model (outside code that can't be had here).
 * Attached to a feed, it keeps one entry per event index of its symbol (a TimeSeriesSubscriptionSymbol
 * gives the from-time). A snapshot (SNAPSHOT_BEGIN .. SNAPSHOT_END) replaces all entries at once;
 * other events change their entry (REMOVE_EVENT removes it, leaving a null new value). After each
 * batch, modelChanged gets the changed entries in the order the events came.
 */
package com.dxfeed.model;

import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedTimeSeriesSubscription;
import com.dxfeed.api.osub.TimeSeriesSubscriptionSymbol;
import com.dxfeed.event.IndexedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractIndexedEventModel<E extends IndexedEvent<?>, N extends AbstractIndexedEventModel.Entry<E>> {
    private final Class<? extends E> eventType;
    private final Map<Long, N> entries = new HashMap<>();
    private final List<E> snapshot = new ArrayList<>();
    private boolean inSnapshot;
    private Object symbol;
    private DXFeed feed;
    private DXFeedTimeSeriesSubscription<E> subscription;

    protected AbstractIndexedEventModel(Class<? extends E> eventType) {
        this.eventType = eventType;
    }

    public Object getSymbol() {
        return symbol;
    }

    public synchronized void setSymbol(Object symbol) {
        this.symbol = symbol;
        if (feed != null)
            subscribe();
    }

    public synchronized void attach(DXFeed feed) {
        this.feed = feed;
        subscribe();
    }

    public synchronized void detach(DXFeed feed) {
        if (this.feed != feed)
            return;
        this.feed = null;
        subscribe();
    }

    protected abstract N createEntry();

    protected void modelChanged(List<N> changedEntries) {
    }

    private void subscribe() {
        if (subscription != null)
            subscription.close();
        subscription = null;
        if (feed == null || symbol == null)
            return;
        subscription = feed.createTimeSeriesSubscription(eventType);
        subscription.addEventListener(this::eventsReceived);
        if (symbol instanceof TimeSeriesSubscriptionSymbol<?> timeSeriesSymbol) {
            subscription.setFromTime(timeSeriesSymbol.getFromTime());
            subscription.setSymbols(timeSeriesSymbol.getEventSymbol());
        } else {
            subscription.setSymbols(symbol);
        }
    }

    private synchronized void eventsReceived(List<E> events) {
        List<N> changed = new ArrayList<>();
        for (E event : events) {
            if ((event.getEventFlags() & IndexedEvent.SNAPSHOT_BEGIN) != 0) {
                inSnapshot = true;
                snapshot.clear();
            }
            // Events flagged TX_PENDING are applied as soon as they arrive, because this stub
            // never checks that flag; the dxFeed indexed event model holds a transaction's events
            // back and applies them together once the transaction ends.
            if (!inSnapshot) {
                apply(event, changed);
            } else if (snapshot.add(event) && (event.getEventFlags() & IndexedEvent.SNAPSHOT_END) != 0) {
                inSnapshot = false;
                for (Long index : new ArrayList<>(entries.keySet()))
                    change(entries.remove(index), null, changed);
                snapshot.forEach(e -> apply(e, changed));
                snapshot.clear();
            }
        }
        if (changed.isEmpty())
            return;
        modelChanged(changed);
        for (Entry<E> entry : changed)
            entry.changed = false;
    }

    private void apply(E event, List<N> changed) {
        if ((event.getEventFlags() & IndexedEvent.REMOVE_EVENT) != 0) {
            N removed = entries.remove(event.getIndex());
            if (removed != null)
                change(removed, null, changed);
        } else {
            change(entries.computeIfAbsent(event.getIndex(), index -> createEntry()), event, changed);
        }
    }

    private void change(N entry, E newValue, List<N> changed) {
        Entry<E> e = entry;
        e.newValue = newValue;
        if (!e.changed) {
            e.changed = true;
            changed.add(entry);
        }
    }

    public static class Entry<E> {
        private E newValue;
        private boolean changed;

        public Entry() {
        }

        public boolean isChanged() {
            return changed;
        }

        public E getNewValue() {
            return newValue;
        }
    }
}
