/*
 * Turns an indexed-event model into an RxJava stream of candle batches. Each subscription to
 * getLiveStream builds a model whose symbol is wrapped as a time-series subscription starting at
 * fromTime. It attaches that model to the feed and detaches it on disposal. The model hands every
 * batch of changed entries to a Handler, which keeps changed, non-null candles that pass the
 * optional filter and emits them only when at least one remains. The event class and filter are
 * read when a stream is subscribed, so both setters must run before that.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.api.DXFeed;
import com.dxfeed.api.osub.TimeSeriesSubscriptionSymbol;
import com.dxfeed.event.IndexedEvent;
import com.dxfeed.model.AbstractIndexedEventModel;

import io.reactivex.Observable;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

class CandleLoaderImpl<Symbol, Candle extends IndexedEvent<?>> implements CandleLoader<Symbol, Candle> {
    private Class<Candle> eventClass;
    /**
     * Optional; null lets every non-null candle through.
     */
    private Predicate<? super Candle> filter;

    @Override
    public Observable<List<Candle>> getLiveStream(@NotNull DXFeed dxFeed, @NotNull Symbol symbol, @NotNull Instant fromTime) {
        return Observable.create(observableEmitter -> {
            // The filter field is read here, at subscription time, so a later setFilter call does
            // not affect streams that are already running.
            Handler<Candle> handler = new Handler<>(filter);
            MyIndexedEventModel<Candle> eventModel = createEventModel(fromTime, changes -> {
                List<Candle> update = handler.handle(changes);
                if (update != null) {
                    observableEmitter.onNext(update);
                }
            });

            // The symbol is set before attach; disposing the emitter detaches the model, ending
            // delivery for this subscriber.
            eventModel.setSymbol(symbol);
            eventModel.attach(dxFeed);
            observableEmitter.setCancellable(() -> eventModel.detach(dxFeed));
        });
    }

    private MyIndexedEventModel<Candle> createEventModel(@NotNull Instant fromTime,
                                                         Consumer<List<AbstractIndexedEventModel.Entry<Candle>>> eventConsumer) {
        return new MyIndexedEventModel<>(eventClass, fromTime, eventConsumer);
    }

    public void setEventClass(Class<Candle> eventClass) {
        this.eventClass = eventClass;
    }

    public void setFilter(Predicate<? super Candle> filter) {
        this.filter = filter;
    }

    @RequiredArgsConstructor
    private static class Handler<Candle extends IndexedEvent<?>> {
        private final Predicate<? super Candle> filter;

        /**
         * Walks the changes from last to first, so the returned list holds candles in reverse of
         * the model's order; returns null rather than an empty list so the caller skips emitting.
         */
        public List<Candle> handle(@NotNull List<AbstractIndexedEventModel.Entry<Candle>> changes) {
            List<Candle> updates = new ArrayList<>();
            for (int index = changes.size() - 1; index >= 0; index--) {
                AbstractIndexedEventModel.Entry<Candle> entry = changes.get(index);
                if (entry.isChanged()) {
                    Candle candle = entry.getNewValue();
                    if (candle != null && (filter == null || filter.test(candle))) {
                        updates.add(candle);
                    }
                }
            }
            return updates.isEmpty() ? null : updates;
        }
    }

    static class MyIndexedEventModel<Candle extends IndexedEvent<?>>
            extends AbstractIndexedEventModel<Candle, AbstractIndexedEventModel.Entry<Candle>> {
        private final Instant fromTime;
        private final Consumer<List<AbstractIndexedEventModel.Entry<Candle>>> eventConsumer;

        public MyIndexedEventModel(@NotNull Class<? extends Candle> eventType,
                                   @NotNull Instant fromTime,
                                   Consumer<List<AbstractIndexedEventModel.Entry<Candle>>> eventConsumer) {
            super(eventType);
            this.fromTime = fromTime;
            this.eventConsumer = eventConsumer;
        }

        @Override
        protected AbstractIndexedEventModel.Entry<Candle> createEntry() {
            return new AbstractIndexedEventModel.Entry<>();
        }

        @Override
        public void setSymbol(Object eventSymbol) {
            // Wraps the plain symbol with fromTime in epoch millis, so the model asks for history
            // from that instant; null is passed on unwrapped.
            super.setSymbol(eventSymbol == null
                    ? null
                    : new TimeSeriesSubscriptionSymbol(eventSymbol, fromTime.toEpochMilli()));
        }

        @Override
        public Object getSymbol() {
            // Unwraps the stored time-series symbol, so callers get back the symbol they passed to
            // setSymbol, or null.
            TimeSeriesSubscriptionSymbol<?> timeSeriesSubscriptionSymbol =
                    (TimeSeriesSubscriptionSymbol<?>) super.getSymbol();
            return timeSeriesSubscriptionSymbol != null
                    ? timeSeriesSubscriptionSymbol.getEventSymbol()
                    : null;
        }

        @Override
        protected void modelChanged(List<AbstractIndexedEventModel.Entry<Candle>> changedEntries) {
            // Forwards each change batch to the consumer given at construction, where the Handler
            // filters it.
            eventConsumer.accept(changedEntries);
        }
    }
}
