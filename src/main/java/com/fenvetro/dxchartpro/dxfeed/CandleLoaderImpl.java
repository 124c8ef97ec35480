/*
 * Turns a dxFeed indexed-event model into an RxJava stream of candle lists. Each subscription
 * builds its own Handler and MyIndexedEventModel. The model wraps the symbol into a time-series
 * symbol starting at fromTime and hands every batch of changed entries to the Handler, which keeps
 * the changed, non-null values that the filter accepts. Non-empty results are put in order by
 * candle unique value if needed and then emitted. eventClass and filter are read when a subscriber
 * connects, so both must be set before getLiveStream is subscribed.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.api.DXFeed;
import com.dxfeed.api.osub.TimeSeriesSubscriptionSymbol;
import com.dxfeed.event.IndexedEvent;
import com.dxfeed.model.AbstractIndexedEventModel;

import io.reactivex.rxjava3.core.Observable;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The casts in isSorted and sortUpdates require Candle to be the dxFeed Candle type at run time,
 * even though the bound only asks for IndexedEvent.
 */
class CandleLoaderImpl<Symbol, Candle extends IndexedEvent<?>> implements CandleLoader<Symbol, Candle> {

    private static final Logger log = LoggerFactory.getLogger(CandleLoaderImpl.class);

    /**
     * Passed to the model constructor to choose which event type it subscribes to.
     */
    private Class<Candle> eventClass;
    /**
     * Optional; null lets every changed non-null candle through.
     */
    private Predicate<? super Candle> filter;

    @Override
    public Observable<List<Candle>> getLiveStream(@NotNull DXFeed dxFeed, @NotNull final Symbol symbol,
                                                  @NotNull Instant fromTime) {
        log.trace("Loading data for symbol {} from {}", symbol, fromTime);

        // The body runs once per subscriber, so each subscriber attaches its own model to the
        // feed.
        return Observable.create(observableEmitter -> {
            final Handler<Candle> handler = new Handler<>(filter);
            // Runs on every model change; a null from handle means nothing passed, so no empty
            // list is emitted.
            final MyIndexedEventModel<Candle> eventModel = createEventModel(fromTime, changes -> {
                List<Candle> update = handler.handle(changes);
                if (update != null) {
                    update = instantiateUpdates(update);
                    observableEmitter.onNext(update);
                }
            });
            // The overridden setSymbol wraps the symbol with fromTime before the model is
            // attached, so history is requested from that moment.
            eventModel.setSymbol(symbol);
            eventModel.attach(dxFeed);
            // detach the model from the feed when the subscriber disposes
            observableEmitter.setCancellable(() -> eventModel.detach(dxFeed));
        });
    }

    /**
     * Needs a non-empty list, which handle guarantees by returning null instead of an empty list.
     * Equal neighbours count as ordered: unique values 10, 20, 20 give true, while 20, 10 gives
     * false at i = 1.
     */
    private boolean isSorted(@NotNull List<Candle> updates) {
        final com.dxfeed.event.candle.Candle candle = (com.dxfeed.event.candle.Candle) updates.get(0);
        long previousCandleUniqueValue = CandleUtils.getCandleUniqueValue(candle);
        for (int i = 1; i < updates.size(); i++) {
            final com.dxfeed.event.candle.Candle tempCandle = (com.dxfeed.event.candle.Candle) updates.get(i);
            final long candleUniqueValue = CandleUtils.getCandleUniqueValue(tempCandle);
            if (candleUniqueValue < previousCandleUniqueValue) return false;
            else previousCandleUniqueValue = candleUniqueValue;
        }
        return true;
    }

    /**
     * Returns the same list when it is already in order; otherwise it returns a sorted copy.
     */
    private List<Candle> instantiateUpdates(@NotNull List<Candle> updates) {
        if (isSorted(updates)) {
            return updates;
        }
        // Do not modify original list
        List<Candle> sortedUpdates = new ArrayList<>(updates);
        sortUpdates(sortedUpdates);
        return sortedUpdates;
    }

    /**
     * List.sort is stable, so candles with equal unique values keep their relative order.
     */
    private void sortUpdates(List<Candle> sortedUpdates) {
        sortedUpdates.sort((candle1, candle2) -> CandleUtils.compare((com.dxfeed.event.candle.Candle) candle1, (com.dxfeed.event.candle.Candle) candle2));
    }

    private MyIndexedEventModel<Candle> createEventModel(@NotNull Instant fromTime, Consumer<List<AbstractIndexedEventModel.Entry<Candle>>> eventConsumer) {
        return new MyIndexedEventModel<>(eventClass, fromTime, eventConsumer);
    }

    public void setEventClass(Class<Candle> eventClass) {
        this.eventClass = eventClass;
    }

    public void setFilter(Predicate<? super Candle> filter) {
        this.filter = filter;
    }

    /**
     * Picks the emitted candles out of one batch of model changes.
     */
    private static class Handler<Candle extends IndexedEvent<?>> {
        private final Predicate<? super Candle> filter;

        public List<Candle> handle(@NotNull List<AbstractIndexedEventModel.Entry<Candle>> changes) {
            final List<Candle> updates = new ArrayList<>();
            // Walks from last to first, so the output is in the reverse of the change list order;
            // instantiateUpdates then puts it in order by unique value.
            for (int i = changes.size() - 1; i >= 0; i--) {
                final AbstractIndexedEventModel.Entry<Candle> entry = changes.get(i);
                // Entries not marked as changed are skipped, and so are null new values.
                if (entry.isChanged()) {
                    final Candle candle = entry.getNewValue();
                    if (candle != null && (filter == null || filter.test(candle)))
                        updates.add(candle);
                }
            }
            return updates.isEmpty() ? null : updates;
        }

        public Handler(Predicate<? super Candle> filter) {
            this.filter = filter;
        }
    }

    /**
     * Indexed event model that subscribes from a fixed start time and forwards each change batch
     * to a consumer.
     */
    static class MyIndexedEventModel<Candle extends IndexedEvent<?>> extends AbstractIndexedEventModel<Candle, AbstractIndexedEventModel.Entry<Candle>> {
        private final Instant fromTime;
        private final Consumer<List<Entry<Candle>>> eventConsumer;

        public MyIndexedEventModel(@NotNull Class<? extends Candle> eventType, @NotNull Instant fromTime, Consumer<List<Entry<Candle>>> eventConsumer) {
            super(eventType);
            this.fromTime = fromTime;
            this.eventConsumer = eventConsumer;
        }

        @Override
        protected Entry<Candle> createEntry() {
            return new Entry<>();
        }

        @Override
        public void setSymbol(Object eventSymbol) {
            // Wraps the plain symbol with fromTime in epoch milliseconds; null clears the
            // subscription.
            super.setSymbol(eventSymbol == null ? null : new TimeSeriesSubscriptionSymbol<>(eventSymbol, fromTime.toEpochMilli()));
        }

        @Override
        public Object getSymbol() {
            // Unwraps the time-series symbol so that callers get back the plain symbol they set.
            TimeSeriesSubscriptionSymbol<?> timeSeriesSubscriptionSymbol = (TimeSeriesSubscriptionSymbol<?>)super.getSymbol();
            return timeSeriesSubscriptionSymbol != null ? timeSeriesSubscriptionSymbol.getEventSymbol() : null;
        }

        @Override
        protected void modelChanged(List<Entry<Candle>> changedEntries) {
            // Forwards the changed entries unchanged; Handler decides which of them are emitted.
            eventConsumer.accept(changedEntries);
        }

    }
}
