/*
 * Tracks the indicator calculator factories that a set of named storages announce, and hands out
 * per-instrument objects that run indicator engines over candle data. initialize() merges the
 * event streams of all storages and tags each event with its storage id. On the listener scheduler
 * it folds added and removed indicators into per-storage state. Each real change rebuilds the
 * package list, publishes a new immutable id-to-factory map through a behavior subject that every
 * engine reads, and notifies the package listeners. The setters must run before initialize() and
 * before any engine is created, because both read the injected fields directly.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.CandleSymbolBuilder;
import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageListener;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.InstrumentIndicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorAddedEvent;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorRemovedEvent;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorageEvent;
import com.fenvetro.dxchartpro.indicator.comparison_indicator.ComparisonIndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.glossary.PriceIncrements;
import com.dxfeed.schedule.Schedule;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

class IndicatorsImpl implements Indicators {

    private static final Logger log = LoggerFactory.getLogger(IndicatorsImpl.class);

    /**
     * Shared by all instances, so each engine marker gets the next number as its name. Two engines
     * for the same symbol and start time therefore still get different markers.
     */
    private static final AtomicInteger ENGINE_MARKER_ID_SEED = new AtomicInteger();

    /**
     * Keyed by storage id. initialize() reads it without a null check, so it must be set first.
     */
    private Map<String, IndicatorStorage> storages;
    /**
     * storageChanged runs only on this scheduler, so the per-storage state, the package list and
     * the listener notifications are all updated from the events it delivers.
     */
    private Scheduler listenerScheduler;
    private DXFeed dxFeed;
    private CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory;
    /**
     * Keyed by custom candle source id. A description that names a source missing here fails with
     * IllegalStateException when a subscription is routed.
     */
    private Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers;

    /**
     * Null before initialize() and after destroy().
     */
    private Disposable storageSubscription;

    private final Collection<IndicatorPackageListener> indicatorPackageListeners;
    /**
     * This class never changes a published list; each change assigns a new one, so a list returned
     * by getPackages stays as it was.
     */
    @NotNull private Collection<IndicatorPackageDescription> packageDescriptions;
    /**
     * Identity-keyed: lookups work because storageChanged receives the very String instances that
     * initialize() took from the storages map as keys.
     */
    private final Map<String, IndicatorStorageState> storageStateMap;
    /**
     * A BehaviorSubject replays the latest map to each new engine. It holds no value until the
     * first storage change, so until then engines receive no factories.
     */
    private final Subject<Map<IndicatorId, IndicatorCalculatorFactory>> indicatorCalculatorFactoryMapSubject;

    public IndicatorsImpl() {
        indicatorPackageListeners = new ArrayList<>();
        packageDescriptions = Collections.emptyList();
        storageStateMap = new IdentityHashMap<>();
        indicatorCalculatorFactoryMapSubject = BehaviorSubject.create();
    }

    void initialize() {
        // States must exist before the subscription starts, because getStorageState throws for an
        // id without state.
        storages.forEach((storageId, storage) -> storageStateMap.put(storageId, new IndicatorStorageState(storageId)));
        // The merge loses which storage an event came from, hence the tagging. observeOn delivers
        // the merged events one at a time on the listener scheduler.
        storageSubscription = Observable.merge(storages.entrySet().stream()
                .map(entry -> {
                    String storageId = entry.getKey();
                    IndicatorStorage storage = entry.getValue();
                    return storage.observe().map(event -> new TaggedStorageEvent(storageId, event));
                })
                .collect(Collectors.toList()))
                .observeOn(listenerScheduler)
                .subscribe(taggedEvent -> storageChanged(taggedEvent.getStorage(), taggedEvent.getStorageEvent()));
    }

    @Override
    public void destroy() {
        // A second call does nothing. Per-storage state, listeners and engines already created are
        // left as they are.
        if (storageSubscription != null) {
            storageSubscription.dispose();
            storageSubscription = null;
        }
    }

    @Override
    public Collection<IndicatorPackageDescription> getPackages() {
        // Empty list until the first storage change adds an indicator.
        return packageDescriptions;
    }

    @Override
    public void addIndicatorPackageListener(IndicatorPackageListener l) {
        // Null is rejected with IllegalArgumentException. Registering the same listener twice
        // means it is notified twice per change.
        Preconditions.checkArgument(l != null, "IndicatorPackageListener is null");
        indicatorPackageListeners.add(l);
    }

    @Override
    public void removeIndicatorPackageListener(IndicatorPackageListener l) {
        Preconditions.checkArgument(l != null, "IndicatorPackageListener is null");
        // Removes one registration of the listener; a listener that is not registered is ignored.
        indicatorPackageListeners.remove(l);
    }

    /**
     * Lets InstrumentIndicatorsImpl create an engine for any candle symbol, without knowing the
     * start time, schedule and scheduler that createInstrumentIndicators binds.
     */
    interface IndicatorEngineFactory {
        @NotNull IndicatorEngine createIndicatorEngine(@NotNull CandleSymbol candleSymbol);
    }

    /**
     * Picks the symbol an indicator is computed on, given the chart symbol. Here it is implemented
     * by getIndicatorCandleSymbol.
     */
    interface IndicatorCandleSymbolResolver {
        @NotNull CandleSymbol getIndicatorCandleSymbol(@NotNull CandleSymbol chartCandleSymbol, @NotNull ChartlessIndicatorSubscription subscriptionParameters);
    }

    /**
     * Owns one main engine for the chart symbol, created at construction, plus one lazily created
     * engine for each other symbol that subscriptions resolve to. destroy() ends all of them
     * together.
     */
    static class InstrumentIndicatorsImpl implements InstrumentIndicators {

        private final CandleSymbol chartCandleSymbol;
        private final IndicatorEngineFactory indicatorEngineFactory;
        private final IndicatorCandleSymbolResolver indicatorCandleSymbolResolver;
        private PriceIncrements priceIncrements;

        private final Lock lock;
        private boolean destroyed;
        private final IndicatorEngine indicatorEngine;
        /**
         * Null until a subscription needs a symbol other than the chart symbol, and again after
         * destroy. It is read and written only under lock.
         */
        private Map<CandleSymbol, IndicatorEngine> additionalEngines;

        public InstrumentIndicatorsImpl(@NotNull CandleSymbol chartCandleSymbol,
                @NotNull IndicatorEngineFactory indicatorEngineFactory,
                @NotNull IndicatorCandleSymbolResolver indicatorCandleSymbolResolver,
                PriceIncrements priceIncrements) {
            lock = new ReentrantLock();
            this.chartCandleSymbol = chartCandleSymbol;
            this.indicatorEngineFactory = indicatorEngineFactory;
            this.indicatorCandleSymbolResolver = indicatorCandleSymbolResolver;
            this.priceIncrements = priceIncrements;
            // Created at construction, so every instance starts one engine at once, even if it
            // gets no subscription.
            indicatorEngine  = indicatorEngineFactory.createIndicatorEngine(chartCandleSymbol);
        }

        private IndicatorEngine getIndicatorEngine(ChartlessIndicatorSubscription subscriptionParameters) {
            CandleSymbol indicatorCandleSymbol = indicatorCandleSymbolResolver.getIndicatorCandleSymbol(chartCandleSymbol, subscriptionParameters);
            // Fast path without the lock. The main engine is final and is never replaced.
            if (indicatorCandleSymbol.equals(chartCandleSymbol)) {
                return indicatorEngine;
            }
            lock.lock();
            try {
                // After destroy, the already destroyed main engine is returned, so no new engine
                // gets created that nothing would later destroy.
                if (destroyed) {
                    return indicatorEngine;
                }
                if (additionalEngines == null) {
                    additionalEngines = new HashMap<>();
                }
                // computeIfAbsent under the lock creates at most one engine per symbol. For
                // example, two Comparison subscriptions against the same instrument share one
                // engine.
                IndicatorEngine additionalEngine = additionalEngines.computeIfAbsent(indicatorCandleSymbol, ignored -> indicatorEngineFactory.createIndicatorEngine(indicatorCandleSymbol));
                return additionalEngine;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void destroy() {
            lock.lock();
            try {
                // Makes repeated calls harmless; each engine is destroyed once.
                if (!destroyed) {
                    destroyed = true;
                    indicatorEngine.destroy();
                    if (additionalEngines != null) {
                        additionalEngines.values().forEach(IndicatorEngine::destroy);
                        additionalEngines = null;
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        @NotNull
        @Override
        public Observable<@NotNull IndicatorDataEvent> getIndicatorDataObservable(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
            // The resolved engine serves the data. Whether the main or an additional engine is
            // used depends only on the resolved candle symbol.
            return getIndicatorEngine(subscriptionParameters).observe(subscriptionParameters);
        }

        @NotNull
        @Override
        public Observable<@NotNull Collection<@NotNull Alert>> getAlertsObservable(@NotNull ChartlessIndicatorSubscription subscriptionParameters,
                @Nullable Set<@NotNull String> enabledAlerts) {
            // Alerts come from the same engine that getIndicatorDataObservable would use for these
            // parameters.
            return getIndicatorEngine(subscriptionParameters).getAlertsObservable(subscriptionParameters, enabledAlerts);
        }
    }

    @NotNull
    private IndicatorEngine createIndicatorEngine(@NotNull ChartInstrumentService chartInstrumentService, @NotNull CandleSymbol candleSymbol, @NotNull Instant fromTime,
            @Nullable Schedule tradingSchedule, @NotNull Scheduler scheduler, PriceIncrements priceIncrements, Object chartStateModel) {
        // Each engine gets its own candle loader and marker. It shares the scheduler and the
        // factory-map stream, filtered so that consecutive equal maps reach it only once.
        return new IndicatorEngine(scheduler, dxFeed, candleLoaderFactory.createCandleLoader(),
                indicatorCalculatorFactoryMapSubject.distinctUntilChanged(),
                new IndicatorFromTimeCalculatorImpl(tradingSchedule),
                buildMarker(candleSymbol, fromTime),
                candleSymbol,
                fromTime,
                priceIncrements, tradingSchedule,
                chartStateModel,
                chartInstrumentService
        );
    }

    private static Marker buildMarker(CandleSymbol candleSymbol, Instant fromTime) {
        // The marker is named by the sequence number and holds child markers for the symbol text
        // and the ISO-8601 start instant. For example, the seventh engine gets marker "7".
        Marker marker = MarkerFactory.getDetachedMarker(String.valueOf(ENGINE_MARKER_ID_SEED.incrementAndGet()));
        marker.add(MarkerFactory.getDetachedMarker(candleSymbol.toString()));
        marker.add(MarkerFactory.getDetachedMarker(fromTime.toString()));
        return marker;
    }

    @NotNull
    private CandleSymbol getIndicatorCandleSymbol(@NotNull CandleSymbol chartCandleSymbol, @NotNull ChartlessIndicatorSubscription subscriptionParameters) {
        IndicatorDescription indicatorDescription = subscriptionParameters.getIndicator();
        // Comparison is checked first. Its symbol comes from an input value rather than from a
        // custom candle source.
        if (indicatorDescription.equals(ComparisonIndicatorCalculatorFactory.INDICATOR_DESCRIPTOR)) {
            // 'Comparison' indicator takes its base symbol from the instrument input.
            String instrumentInput = (String) subscriptionParameters.getInputValues().get(ComparisonIndicatorCalculatorFactory.INSTRUMENT_INPUT_DESCRIPTOR);
            if (instrumentInput == null) {
                // The input default applies only when the subscription does not supply the input
                // at all.
                instrumentInput = (String) ComparisonIndicatorCalculatorFactory.INSTRUMENT_INPUT_DESCRIPTOR.getDefaultValue();
            }
            // A null or empty instrument falls through, and the chart symbol is returned.
            if (!Strings.isNullOrEmpty(instrumentInput)) {
                return createCustomIndicatorCandleSymbol(chartCandleSymbol, instrumentInput);
            }
        } else {
            // No custom source id means the indicator runs on the chart symbol.
            String candleSourceId = indicatorDescription.getCustomCandleSourceId();
            if (candleSourceId != null) {
                CustomCandleSymbolResolver symbolResolver = customCandleSymbolResolvers.get(candleSourceId);
                Preconditions.checkState(symbolResolver != null, "Unsupported candle source: %s", candleSourceId);
                String originalSymbol = chartCandleSymbol.getBaseSymbol();
                String indicatorSymbol = symbolResolver.resolve(originalSymbol);
                // When the resolver keeps the base symbol, the chart symbol itself is returned, so
                // getIndicatorEngine takes the main-engine fast path.
                if (!originalSymbol.equals(indicatorSymbol)) {
                    return createCustomIndicatorCandleSymbol(chartCandleSymbol, indicatorSymbol); //TODO: Cache CandleSymbol(s).
                }
            }
        }
        return chartCandleSymbol;
    }

    @NotNull
    private static CandleSymbol createCustomIndicatorCandleSymbol(@NotNull CandleSymbol originalCandleSymbol, @NotNull String customBaseSymbol) {
        // Builder seeded from the original candle symbol, with only the base symbol set anew.
        CandleSymbol candleSymbol = new CandleSymbolBuilder(originalCandleSymbol)
                .baseSymbol(customBaseSymbol)
                .build();
        return candleSymbol;
    }

    /**
     * The returned object owns its engines, and destroying it destroys them.
     * chartInstrumentService is cast to ChartInstrumentService only when an engine is created, so
     * a wrong type fails then.
     */
    public InstrumentIndicators createInstrumentIndicators(@NotNull CandleSymbol candleSymbol, @NotNull Instant fromTime,
            @Nullable Schedule tradingSchedule, PriceIncrements priceIncrements, Object chartStateModel, Object chartInstrumentService) {
        // One single-thread executor per call, so all engines of one instrument run their work
        // serially on a shared thread. An idle thread ends, so the executor of destroyed
        // instrument indicators leaves no thread behind.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        executorService.allowCoreThreadTimeOut(true);
        // This one scheduler is captured by the factory below and shared by the main engine and
        // every additional engine.
        Scheduler scheduler = Schedulers.from(executorService);
        // Every engine of this instrument, main or additional, gets the same start time, schedule,
        // price increments and chart state.
        IndicatorEngineFactory indicatorEngineFactory = indicatorEngineSymbol -> createIndicatorEngine(
                (ChartInstrumentService) chartInstrumentService, indicatorEngineSymbol, fromTime, tradingSchedule, scheduler, priceIncrements, chartStateModel);
        // Symbol resolution goes through this instance, so it uses the current custom resolver
        // map.
        return new InstrumentIndicatorsImpl(candleSymbol, indicatorEngineFactory, this::getIndicatorCandleSymbol, priceIncrements);
    }

    private void storageChanged(@NotNull String storageId, @NotNull IndicatorStorageEvent storageEvent) {
        IndicatorStorageState storageState = getStorageState(storageId);
        // Stays false when every added id was a duplicate or had no factory, or every removed id
        // was unknown. Then no map is published and no listener is called.
        boolean changed = false;
        if (storageEvent.isIndicatorAddedEvent()) {
            changed = indicatorAdded(storageState, storageEvent.asScriptAddedEvent());
        } else if (storageEvent.isIndicatorRemovedEvent()) {
            changed = indicatorRemoved(storageState, storageEvent.asScriptRemovedEvent());
        }
        if (changed) {
            // Taken before the update, because after a removal that empties the storage the new
            // description is null, and the listeners need the old one.
            IndicatorPackageDescription previousDescription = storageState.getPackageDescription();
            storageState.updatePackageDescription();
            // Rebuilt from all storages, and storages without indicators, whose description is
            // null, are left out.
            packageDescriptions = storageStateMap.values().stream().map(IndicatorStorageState::getPackageDescription).filter(Objects::nonNull).collect(Collectors.toList());
            // Published before listeners run, so engines get the new factories even if a listener
            // fails.
            indicatorCalculatorFactoryMapSubject.onNext(createIndicatorCalculatorFactoryMap());
            // Listeners hear only about the storage that changed. A listener that throws is
            // logged, and the rest are still called.
            indicatorPackageListeners.forEach(listener -> {
                try {
                    // After the last indicator of a storage is removed, listeners receive its
                    // last description through packagesRemoved.
                    if (storageState.getPackageDescription() != null) {
                        listener.packagesAdded(Collections.singleton(storageState.getPackageDescription()));
                    } else {
                        listener.packagesRemoved(Collections.singleton(previousDescription));
                    }
                } catch (RuntimeException ex) {
                    log.warn("Failed to notify indicatorPackageListeners", ex);
                }
            });
        }
    }

    @NotNull
    private Map<IndicatorId, IndicatorCalculatorFactory> createIndicatorCalculatorFactoryMap() {
        // Keys pair the storage id with the indicator id, so equal indicator ids in two storages
        // stay separate entries.
        Map<IndicatorId, IndicatorCalculatorFactory> result = new HashMap<>();
        storageStateMap.values().forEach(storageState -> storageState.indicatorMap.forEach((key, value) -> {
            IndicatorId indicatorId = new IndicatorId(storageState.getStorageId(), key);
            result.put(indicatorId, value);
        }));
        return Collections.unmodifiableMap(result);
    }

    @NotNull
    private IndicatorStorageState getStorageState(@NotNull String storageId) {
        IndicatorStorageState storageState = storageStateMap.get(storageId);
        // IllegalStateException here means an event came for a storage that initialize() did not
        // register.
        Preconditions.checkState(storageState != null); //Indicates internal framework error.
        return storageState;
    }

    private static boolean indicatorAdded(@NotNull IndicatorStorageState storageState, @NotNull IndicatorAddedEvent event) {
        String storageId = storageState.getStorageId();
        boolean changed = false;
        // Each id is handled on its own. A missing factory or an id already present is logged and
        // skipped, and the other ids in the event still apply.
        for (String addedIndicatorId : event.getAddedIndicators()) {
            IndicatorCalculatorFactory indicator = event.getIndicator(addedIndicatorId);
            if (indicator == null) {
                log.warn("Storage '{}' did not provide data provider for the newly added indicator '{}'", storageId, addedIndicatorId);
                continue;
            }
            if (storageState.indicatorMap.containsKey(addedIndicatorId)) {
                log.warn("Storage '{}' announced the indicator '{}' as added multiple times", storageId, addedIndicatorId);
                continue;
            }
            storageState.indicatorMap.put(addedIndicatorId, indicator);
            changed = true;
        }
        return changed;
    }

    private static boolean indicatorRemoved(@NotNull IndicatorStorageState storageState, @NotNull IndicatorRemovedEvent event) {
        String storageId = storageState.getStorageId();
        boolean changed = false;
        for (String removedIndicatorId : event.getRemovedIndicators()) {
            // remove returns null for an id the storage never added, and that id is logged and
            // skipped.
            IndicatorCalculatorFactory indicator = storageState.indicatorMap.remove(removedIndicatorId);
            if (indicator == null) {
                log.warn("Storage '{}' announced unknown indicator '{}' as removed", storageId, removedIndicatorId);
                continue;
            }
            changed = true;
        }
        return changed;
    }

    public void setStorages(Map<String, IndicatorStorage> storages) {
        this.storages = storages;
    }

    public void setListenerScheduler(Scheduler listenerScheduler) {
        this.listenerScheduler = listenerScheduler;
    }

    public void setDxFeed(DXFeed dxFeed) {
        this.dxFeed = dxFeed;
    }

    public void setCandleLoaderFactory(CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory) {
        this.candleLoaderFactory = candleLoaderFactory;
    }

    public void setCustomCandleSymbolResolvers(Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers) {
        this.customCandleSymbolResolvers = customCandleSymbolResolvers;
    }

    /**
     * Pairs a storage event with the id of the storage that emitted it, so merged streams keep
     * their origin.
     */
    private static final class TaggedStorageEvent {
        private final String storage;
        private final IndicatorStorageEvent storageEvent;

        public TaggedStorageEvent(String storage, IndicatorStorageEvent storageEvent) {
            this.storage = storage;
            this.storageEvent = storageEvent;
        }

        public String getStorage() {
            return this.storage;
        }

        public IndicatorStorageEvent getStorageEvent() {
            return this.storageEvent;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof TaggedStorageEvent)) {
                return false;
            }
            TaggedStorageEvent other = (TaggedStorageEvent) o;
            Object this$storage = this.getStorage();
            Object other$storage = other.getStorage();
            if (this$storage == null ? other$storage != null : !this$storage.equals(other$storage)) {
                return false;
            }
            Object this$storageEvent = this.getStorageEvent();
            Object other$storageEvent = other.getStorageEvent();
            if (this$storageEvent == null ? other$storageEvent != null : !this$storageEvent.equals(other$storageEvent)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $storage = this.getStorage();
            // Starts from 1 and multiplies by 59 before adding each field's hash, with 43 in place
            // of a null field.
            result = result * 59 + ($storage == null ? 43 : $storage.hashCode());
            Object $storageEvent = this.getStorageEvent();
            result = result * 59 + ($storageEvent == null ? 43 : $storageEvent.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "IndicatorsImpl.TaggedStorageEvent(storage=" + this.getStorage() + ", storageEvent=" + this.getStorageEvent() + ")";
        }
    }

    /**
     * Holds the current factories of one storage by indicator id, and the package description
     * derived from them.
     */
    private static class IndicatorStorageState {
        private final String storageId;
        private final Map<String, IndicatorCalculatorFactory> indicatorMap;
        /**
         * Null while the storage has no indicators.
         */
        private IndicatorPackageDescription packageDescription;

        private void updatePackageDescription() {
            // Null marks an empty storage. storageChanged treats that as a package removal, and
            // getPackages leaves it out.
            if (indicatorMap.isEmpty()) {
                packageDescription = null;
            } else {
                Collection<IndicatorDescription> indicators = indicatorMap.values().stream()
                        .map(IndicatorCalculatorFactory::getDescriptor)
                        .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
                // The storage id is passed as both of the first two arguments. The indicator list
                // is unmodifiable and follows the map's iteration order.
                packageDescription = new IndicatorPackageDescription(storageId, storageId, "TODO Description", "TODO Url", "TODO RelateTo", indicators);
            }
        }

        public IndicatorStorageState(String storageId) {
            this.indicatorMap = new HashMap<>();
            this.storageId = storageId;
        }

        public String getStorageId() {
            return this.storageId;
        }

        public IndicatorPackageDescription getPackageDescription() {
            return this.packageDescription;
        }
    }
}
