/*
 * Keeps a catalogue of indicator calculator factories that several named storages announce, and
 * builds per-instrument indicator engines that compute from that catalogue. Each storage's add and
 * remove events are merged, tagged with the storage id and handled one at a time on the listener
 * scheduler. Each change rebuilds the combined factory map and pushes it through a behavior
 * subject that every engine observes, then tells package listeners. All setters must run before
 * initialize, and initialize must run before any storage event is handled.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.CandleSymbolBuilder;
import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorEngineNotification;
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

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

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

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

class IndicatorsImpl implements Indicators {

    private static final Logger log =
        LoggerFactory.getLogger(IndicatorsImpl.class);

    /**
     * Shared by all instances, so each engine marker gets a number unique in the process: the
     * first engine is marked "1", the next "2" and so on.
     */
    private static final AtomicInteger ENGINE_MARKER_ID_SEED = new AtomicInteger();

    // injected dependencies
    private Map<String, IndicatorStorage> storages;
    /**
     * Storage events are observed on this scheduler, so storageChanged and the state it changes
     * run there and not on the storages' own threads.
     */
    private Scheduler listenerScheduler;
    private DXFeed dxFeed;
    private CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory;
    /**
     * Keyed by the custom candle source id of an indicator description; a source id missing here
     * makes engine lookup fail.
     */
    private Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers;


    /**
     * Only the listener scheduler reads this list, in storageChanged, while add and remove may be
     * called from any thread.
     */
    private final Collection<IndicatorPackageListener> indicatorPackageListeners =
        new ArrayList<>();

    /**
     * Replaced by a new list on every change rather than changed in place, so a caller of
     * getPackages keeps a snapshot; it stays empty until a storage first adds an indicator.
     */
    @NotNull
    private Collection<IndicatorPackageDescription> packageDescriptions =
        Collections.emptyList();

    /**
     * Compares keys by reference, not by equals, so lookups work only with the same String
     * objects; initialize fills it and tags events with keys taken from the same storages map.
     */
    private final Map<String, IndicatorStorageState> storageStateMap =
        new IdentityHashMap<>();

    /**
     * A behavior subject replays the latest map, so an engine created after storages have loaded
     * still gets the current factories when it subscribes.
     */
    private final Subject<Map<IndicatorId, IndicatorCalculatorFactory>> indicatorCalculatorFactoryMapSubject =
        BehaviorSubject.create();

    private Disposable storageSubscription;

    /**
     * Needs storages and listenerScheduler set first; a state is made for every storage before
     * subscribing, so getStorageState finds one for any event that arrives.
     */
    void initialize() {
        storages.forEach((storageId, storage) ->
            storageStateMap.put(storageId, new IndicatorStorageState(storageId)));

        // Merging loses which storage emitted an event, so each stream first wraps its events with
        // the storage id.
        storageSubscription = Observable.merge(storages.entrySet().stream()
                .map(entry -> {
                    String storageId = entry.getKey();
                    IndicatorStorage storage = entry.getValue();
                    return storage.observe().map(item -> new TaggedStorageEvent(storageId, item));
                })
                .collect(Collectors.toList()))
            .observeOn(listenerScheduler)
            .subscribe(item -> storageChanged(item.getStorage(), item.getStorageEvent()));
    }

    /**
     * Safe to call more than once or before initialize; only the storage subscription is dropped,
     * while catalogue state and listeners stay as they are.
     */
    public void destroy() {
        if (storageSubscription != null) {
            storageSubscription.dispose();
            storageSubscription = null;
        }
    }

    @Override
    public Collection<IndicatorPackageDescription> getPackages() {
        return packageDescriptions;
    }

    @Override
    public void addIndicatorPackageListener(IndicatorPackageListener l) {
        // A null listener fails at once with IllegalArgumentException instead of failing later
        // during notification.
        Preconditions.checkArgument(l != null, "IndicatorPackageListener is null");
        indicatorPackageListeners.add(l);
    }

    @Override
    public void removeIndicatorPackageListener(IndicatorPackageListener l) {
        Preconditions.checkArgument(l != null, "IndicatorPackageListener is null");
        indicatorPackageListeners.remove(l);
    }

    @NotNull
    private IndicatorEngine createIndicatorEngine(
        @NotNull ChartInstrumentService chartInstrumentService,
        @NotNull CandleSymbol candleSymbol,
        @NotNull Instant fromTime,
        @Nullable Schedule tradingSchedule,
        @NotNull Scheduler scheduler,
        PriceIncrements priceIncrements,
        Object chartStateModel,
        Object chartConfiguration) {
        // Each engine gets its own candle loader, but all engines share the one factory map
        // stream; distinctUntilChanged skips a republished map that equals the previous one.
        return new IndicatorEngine(
            scheduler,
            dxFeed,
            candleLoaderFactory.createCandleLoader(),
            indicatorCalculatorFactoryMapSubject.distinctUntilChanged(),
            new IndicatorFromTimeCalculatorImpl(tradingSchedule),
            buildMarker(candleSymbol,fromTime),
            candleSymbol,
            fromTime,
            priceIncrements,
            tradingSchedule,
            chartStateModel,
            chartConfiguration,
            chartInstrumentService
        );
    }

    /**
     * The marker name is the next counter value, and the candle symbol and start time are attached
     * as child markers, so log lines of one engine can be told apart from another engine on the
     * same symbol.
     */
    private static Marker buildMarker(CandleSymbol candleSymbol, Instant fromTime) {
      Marker marker = MarkerFactory.getDetachedMarker(String.valueOf(ENGINE_MARKER_ID_SEED.incrementAndGet()));

      marker.add(MarkerFactory.getDetachedMarker(candleSymbol.toString()));
      marker.add(MarkerFactory.getDetachedMarker(fromTime.toString()));

      return marker;
    }

    @NotNull
    private CandleSymbol getIndicatorCandleSymbol(@NotNull CandleSymbol chartCandleSymbol, @NotNull ChartlessIndicatorSubscription subscriptionParameters) {
        IndicatorDescription indicatorDescription = subscriptionParameters.getIndicator();
        // The check is equality against the comparison indicator's descriptor, so only that
        // indicator takes this branch, even if it also has a custom candle source.
        if (indicatorDescription.equals(ComparisonIndicatorCalculatorFactory.INDICATOR_DESCRIPTOR)) {
            // The comparison indicator takes its base symbol from the instrument input; with none,
            // even after the default, it uses the chart symbol.
            String instrumentInput = (String) subscriptionParameters.getInputValues()
                .get(ComparisonIndicatorCalculatorFactory.INSTRUMENT_INPUT_DESCRIPTOR);
            if (instrumentInput == null) {
                instrumentInput = ComparisonIndicatorCalculatorFactory.INSTRUMENT_INPUT_DESCRIPTOR.getDefaultValue();
            }
            // An empty string counts as no instrument, just like null, and the code falls through
            // to the chart symbol.
            if (!Strings.isNullOrEmpty(instrumentInput)) {
                return createCustomIndicatorCandleSymbol(chartCandleSymbol, instrumentInput);
            }
        } else if (indicatorDescription.getCustomCandleSourceId() != null) {
            String candleSourceId = indicatorDescription.getCustomCandleSourceId();
            CustomCandleSymbolResolver symbolResolver = customCandleSymbolResolvers.get(candleSourceId);
            // An unknown source id throws IllegalStateException, which reaches the caller of the
            // InstrumentIndicators method in use.
            Preconditions.checkState(symbolResolver != null,
                "Unsupported candle source: %s", candleSourceId);

            String originalSymbol = chartCandleSymbol.getBaseSymbol();
            String indicatorSymbol = symbolResolver.resolve(originalSymbol);

            // When the resolver returns the same base symbol, the chart symbol itself is returned,
            // so the indicator shares the chart's engine instead of getting another one.
            if (!originalSymbol.equals(indicatorSymbol)) {
                return createCustomIndicatorCandleSymbol(chartCandleSymbol, indicatorSymbol);
            }
        }
        return chartCandleSymbol;
    }

    @NotNull
    private static CandleSymbol createCustomIndicatorCandleSymbol(
        @NotNull CandleSymbol originalCandleSymbol, @NotNull String customBaseSymbol) {
        // The new symbol is built from the chart candle symbol with only its base symbol replaced
        // through the builder.
        return new CandleSymbolBuilder(originalCandleSymbol)
            .baseSymbol(customBaseSymbol)
            .build();
    }

    @Override
    public InstrumentIndicators createInstrumentIndicators(
        @NotNull CandleSymbol candleSymbol,
        @NotNull Instant fromTime,
        @Nullable Schedule tradingSchedule,
        PriceIncrements priceIncrements,
        Object chartStateModel,
        Object chartInstrumentService,
        Object chartConfiguration) {

        // Each call gets its own single thread, so all engines of one instrument, the chart one
        // and any created for custom symbols, run serially on it. An idle thread ends, so the
        // executor of destroyed instrument indicators leaves no thread behind.
        ThreadPoolExecutor executorService =
            new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        executorService.allowCoreThreadTimeOut(true);
        Scheduler scheduler = Schedulers.from(executorService);

        // The chart instrument service is cast only when an engine is created, so a wrong type
        // throws ClassCastException the first time an engine is built; the constructor below does
        // that while this call is still running.
        IndicatorEngineFactory indicatorEngineFactory =
            indicatorEngineSymbol ->
                createIndicatorEngine((ChartInstrumentService) chartInstrumentService,
                    indicatorEngineSymbol, fromTime, tradingSchedule,
                    scheduler, priceIncrements, chartStateModel, chartConfiguration);

        // Passing this method as the resolver keeps symbol choice here, where the custom resolvers
        // and comparison descriptor are known.
        return new InstrumentIndicatorsImpl(
            candleSymbol,
            indicatorEngineFactory,
            this::getIndicatorCandleSymbol);
    }

    private void storageChanged(
        @NotNull String storageId, @NotNull IndicatorStorageEvent storageEvent) {
        // Throws IllegalStateException for a storage id not registered in initialize.
        IndicatorStorageState storageState = getStorageState(storageId);

        // Events that are neither add nor remove leave changed false and are ignored.
        boolean changed = false;
        if (storageEvent.isIndicatorAddedEvent()) {
            changed = indicatorAdded(storageState, storageEvent.asScriptAddedEvent());
        } else if (storageEvent.isIndicatorRemovedEvent()) {
            changed = indicatorRemoved(storageState, storageEvent.asScriptRemovedEvent());
        }

        if (changed) {
            // The old description is kept before the update, because a storage that becomes empty
            // gets a null description and listeners still need the old one in packagesRemoved.
            IndicatorPackageDescription previousDescription = storageState.getPackageDescription();
            storageState.updatePackageDescription();

            // Storages with no indicators have a null description and are left out of the list.
            packageDescriptions = storageStateMap.values().stream()
                .map(IndicatorStorageState::getPackageDescription)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
            // The whole map is rebuilt from every storage, not just the changed one, so engines
            // always get a complete catalogue.
            indicatorCalculatorFactoryMapSubject.onNext(createIndicatorCalculatorFactoryMap());

            // One failing listener is logged and skipped so the rest are still notified. A storage
            // left with no indicators is announced as removed, with its last description.
            indicatorPackageListeners.forEach(listener -> {
                try {
                    // A storage that changes but still has indicators is sent packagesAdded with
                    // its full new description, for example after one of its three indicators is
                    // removed; only a storage that becomes empty is sent packagesRemoved.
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
        Map<IndicatorId, IndicatorCalculatorFactory> result = new HashMap<>();

        storageStateMap.values().forEach(storageState ->
            storageState.indicatorMap.forEach((key, value) -> {
                // Keying by storage id together with the indicator key keeps indicators of the
                // same name in two storages apart, for example "rsi" in storages "a" and "b" gives
                // two entries.
                IndicatorId indicatorId = new IndicatorId(storageState.getStorageId(), key);
                result.put(indicatorId, value);
            }));

        // The map is read-only so engines that receive it through the subject can't change the
        // shared catalogue.
        return Collections.unmodifiableMap(result);
    }

    @NotNull
    private IndicatorStorageState getStorageState(@NotNull String storageId) {
        IndicatorStorageState storageState = storageStateMap.get(storageId);
        Preconditions.checkState(storageState != null);
        return storageState;
    }

    private static boolean indicatorAdded(
        @NotNull IndicatorStorageState storageState, @NotNull IndicatorAddedEvent event) {
        String storageId = storageState.getStorageId();
        boolean changed = false;

        for (String addedIndicatorId : event.getAddedIndicators()) {
            // An added id with no factory is logged and skipped, and does not by itself mark the
            // storage as changed.
            IndicatorCalculatorFactory indicator = event.getIndicator(addedIndicatorId);
            if (indicator == null) {
                log.warn("Storage '{}' did not provide data provider for the newly added indicator '{}'",
                    storageId, addedIndicatorId);
                continue;
            }

            // A repeated add keeps the first factory; only ids not yet present set changed, so an
            // event made only of repeats triggers no rebuild or notification.
            if (storageState.indicatorMap.containsKey(addedIndicatorId)) {
                log.warn("Storage '{}' announced the indicator '{}' as added multiple times",
                    storageId, addedIndicatorId);
                continue;
            }

            storageState.indicatorMap.put(addedIndicatorId, indicator);
            changed = true;
        }
        return changed;
    }

    private static boolean indicatorRemoved(
        @NotNull IndicatorStorageState storageState, @NotNull IndicatorRemovedEvent event) {
        String storageId = storageState.getStorageId();
        boolean changed = false;

        for (String removedIndicatorId : event.getRemovedIndicators()) {
            // remove returns null for an id never added, so that case is logged and does not mark
            // the storage as changed.
            IndicatorCalculatorFactory indicator = storageState.indicatorMap.remove(removedIndicatorId);
            if (indicator == null) {
                log.warn("Storage '{}' announced unknown indicator '{}' as removed",
                    storageId, removedIndicatorId);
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

    public void setCandleLoaderFactory(
        CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory) {
        this.candleLoaderFactory = candleLoaderFactory;
    }

    public void setCustomCandleSymbolResolvers(
        Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers) {
        this.customCandleSymbolResolvers = customCandleSymbolResolvers;
    }


    @FunctionalInterface
    interface IndicatorEngineFactory {

        @NotNull
        IndicatorEngine createIndicatorEngine(@NotNull CandleSymbol candleSymbol);

    }

    /**
     * Holds one engine for the chart symbol, made at once and kept for the object's lifetime, plus
     * engines made on demand for other candle symbols that indicators need. All of them come from
     * the same factory and so share one single-thread scheduler.
     */
    static class InstrumentIndicatorsImpl implements InstrumentIndicators {

        private final CandleSymbol chartCandleSymbol;

        private final IndicatorEngineFactory indicatorEngineFactory;
        private final IndicatorCandleSymbolResolver indicatorCandleSymbolResolver;

        private final Lock lock = new ReentrantLock();

        private boolean destroyed;

        private final IndicatorEngine indicatorEngine;
        private Map<CandleSymbol, IndicatorEngine> additionalEngines;

        public InstrumentIndicatorsImpl(
            @NotNull CandleSymbol chartCandleSymbol,
            @NotNull IndicatorEngineFactory indicatorEngineFactory,
            @NotNull IndicatorCandleSymbolResolver indicatorCandleSymbolResolver) {
            this.chartCandleSymbol = chartCandleSymbol;
            this.indicatorEngineFactory = indicatorEngineFactory;
            this.indicatorCandleSymbolResolver = indicatorCandleSymbolResolver;

            // Creating the chart engine in the constructor means a failure there, such as a bad
            // cast, fails the whole createInstrumentIndicators call.
            indicatorEngine = indicatorEngineFactory.createIndicatorEngine(chartCandleSymbol);
        }

        @NotNull
        private IndicatorEngine getIndicatorEngine(ChartlessIndicatorSubscription subscriptionParameters) {
            CandleSymbol indicatorCandleSymbol =
                indicatorCandleSymbolResolver.getIndicatorCandleSymbol(chartCandleSymbol, subscriptionParameters);

            // The chart engine is final, so this path needs no lock and is taken even after
            // destroy.
            if (indicatorCandleSymbol.equals(chartCandleSymbol)) {
                return indicatorEngine;
            }

            lock.lock();
            try {
                // After destroy no new engine is made; requests for other symbols fall back to the
                // chart engine, which has already been destroyed.
                if (destroyed) {
                    return indicatorEngine;
                }

                if (additionalEngines == null) {
                    additionalEngines = new HashMap<>();
                }

                // computeIfAbsent under the lock makes exactly one engine per candle symbol even
                // when callers race, because CandleSymbol equality decides reuse.
                return additionalEngines.computeIfAbsent(indicatorCandleSymbol,
                    ignored -> indicatorEngineFactory.createIndicatorEngine(indicatorCandleSymbol));
            } finally {
                lock.unlock();
            }
        }

        public void destroy() {
            lock.lock();
            try {
                // The flag makes a second destroy do nothing, and setting it under the same lock
                // as getIndicatorEngine stops a new engine from being added while the map is being
                // cleared.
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

        @Override
        @NotNull
        public Observable<Throwable> getErrorsObservable(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
            return getIndicatorEngine(subscriptionParameters).observeErrors(subscriptionParameters);
        }

        @Override
        @NotNull
        public Observable<@NotNull IndicatorDataEvent> getIndicatorDataObservable(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
            return getIndicatorEngine(subscriptionParameters).observe(subscriptionParameters);
        }

        @NotNull
        @Override
        public Observable<@NotNull Collection<@NotNull Alert>> getAlertsObservable(
            @NotNull ChartlessIndicatorSubscription subscriptionParameters,
            @Nullable Set<@NotNull String> enabledAlerts) {

            return getIndicatorEngine(subscriptionParameters)
                .getAlertsObservable(subscriptionParameters, enabledAlerts);
        }

        @Override
        @NotNull
        public Subject<IndicatorEngineNotification> getNotificationsSubject(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
            return getIndicatorEngine(subscriptionParameters).getNotificationsSubject();
        }

        @Override
        public void cancelComputation(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
            // The key is built from the same subscription parameters, so it names the computation
            // that observe started for them on the same engine.
            getIndicatorEngine(subscriptionParameters).cancelComputation(
                ParametrizedIndicatorKey.create(subscriptionParameters)
            );
        }

        /**
         * Returns only the chart engine; engines made for other symbols are never exposed.
         */
        public IndicatorEngine getIndicatorEngine() {
            return indicatorEngine;
        }
    }

    /**
     * Implemented by IndicatorsImpl.getIndicatorCandleSymbol; it must return the chart symbol
     * itself, or one equal to it, when the chart engine should be used.
     */
    @FunctionalInterface
    interface IndicatorCandleSymbolResolver {

        @NotNull
        CandleSymbol getIndicatorCandleSymbol(
            @NotNull CandleSymbol candleSymbol, @NotNull ChartlessIndicatorSubscription subscriptionParameters);
    }

    @Data
    private static final class TaggedStorageEvent {

        private final String storage;
        private final IndicatorStorageEvent storageEvent;
    }

    /**
     * Used only on the listener scheduler through storageChanged, so its mutable map and
     * description are not locked.
     */
    private static class IndicatorStorageState {

        private final String storageId;
        /**
         * Keyed by the indicator id the storage announced, unique only within this storage.
         */
        private final Map<String, IndicatorCalculatorFactory> indicatorMap = new HashMap<>();

        private IndicatorPackageDescription packageDescription;

        /**
         * Must be called after every change to indicatorMap, or getPackageDescription goes stale;
         * an empty map sets the description to null, which marks the storage as removed for
         * listeners.
         */
        private void updatePackageDescription() {
            if (indicatorMap.isEmpty()) {
                packageDescription = null;
            } else {
                // Descriptors follow HashMap order, which can change between rebuilds, so callers
                // should not rely on the order of indicators.
                Collection<IndicatorDescription> indicators = indicatorMap.values().stream()
                    .map(IndicatorCalculatorFactory::getDescriptor)
                    .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

                // The storage id fills both the first and second constructor arguments, so each
                // storage maps to exactly one package.
                packageDescription = new IndicatorPackageDescription(
                    storageId, storageId, "TODO Description", "TODO Url", "TODO RelateTo", indicators);
            }
        }

        public IndicatorStorageState(String storageId) {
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
