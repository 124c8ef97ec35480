/*
 * Keeps a registry of indicator calculator factories fed by several indicator storages, and builds
 * per-instrument indicator engines that read that registry. initialize merges the event streams of
 * all storages, tagged with their storage id, and handles each add or remove on the listener
 * scheduler. For each one it updates that storage's state, rebuilds the package description list,
 * pushes a fresh factory map into a BehaviorSubject and notifies package listeners.
 * createInstrumentIndicators returns an InstrumentIndicatorsImpl whose engines all subscribe to
 * that subject, so they see later storage changes. storages and listenerScheduler must be set
 * before initialize, which reads both.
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

import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

class IndicatorsImpl implements Indicators {

    private static final Logger log = LoggerFactory.getLogger(IndicatorsImpl.class);
    /**
     * Counter shared by all instances; each engine marker takes the next value, so two engines
     * with the same symbol and start time still get different marker names.
     */
    private static final AtomicInteger ENGINE_MARKER_ID_SEED = new AtomicInteger();

    /**
     * Storage id to storage; read once by initialize, which fixes the set of storages that
     * storageChanged can handle.
     */
    @Setter
    private Map<String, IndicatorStorage> storages;
    /**
     * Scheduler on which storage events are handled, so storageChanged and the state it touches
     * run there rather than on the storages' own threads.
     */
    @Setter
    private Scheduler listenerScheduler;
    /**
     * Subscription to the merged storage streams; set by initialize and released by destroy.
     */
    private Disposable storageSubscription;

    @Setter
    private DXFeed dxFeed;
    @Setter
    private CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory;
    /**
     * Candle source id to resolver, consulted only for non-comparison indicators that declare a
     * custom candle source id; a missing entry makes getIndicatorCandleSymbol fail.
     */
    @Setter
    private Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers;

    /**
     * Listeners told of package changes from storageChanged; add and remove both reject null.
     */
    private final Collection<IndicatorPackageListener> indicatorPackageListeners = new ArrayList<>();
    /**
     * Snapshot of the non-null package descriptions of all storages, replaced as a whole on each
     * change and empty until a storage adds an indicator.
     */
    @NotNull
    private Collection<IndicatorPackageDescription> packageDescriptions = Collections.emptyList();
    /**
     * Per-storage state keyed by identity, so a lookup succeeds only with the same String instance
     * that initialize put here; the tagged events carry those very entry keys.
     */
    private final Map<String, IndicatorStorageState> storageStateMap = new IdentityHashMap<>();
    /**
     * Holds the latest combined factory map; as a BehaviorSubject it replays the current map to
     * each engine that subscribes later, and emits nothing until the first change.
     */
    private final Subject<Map<IndicatorId, IndicatorCalculatorFactory>> indicatorCalculatorFactoryMapSubject = BehaviorSubject.create();

    void initialize() {
        // States are created before subscribing, so any event arriving through the merged stream
        // finds its state in getStorageState.
        storages.forEach((storageId, storage) -> storageStateMap.put(storageId, new IndicatorStorageState(storageId)));

        // Events from all storages are merged into one stream and moved onto listenerScheduler, so
        // they are handled one at a time there.
        this.storageSubscription =
            Observable.merge(storages.entrySet().stream()
                    .map(entry -> {
                        final String storageId = entry.getKey();
                        final IndicatorStorage storage = entry.getValue();

                        // Tags each event with its storage id, since the merged stream would
                        // otherwise lose which storage it came from.
                        return storage.observe()
                            .map(event -> new TaggedStorageEvent(storageId, event));
                    })
                    .collect(Collectors.toList())
            )
                .observeOn(listenerScheduler)
                .subscribe(event -> {
                    final TaggedStorageEvent taggedEvent = event;
                    storageChanged(taggedEvent.getStorage(), taggedEvent.getStorageEvent());
                });
    }

    /**
     * Stops handling storage events; calling it twice, or before initialize, does nothing more.
     * Storage state and listeners are kept.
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
        return new IndicatorEngine(
            scheduler,
            dxFeed,
            candleLoaderFactory.createCandleLoader(),
            indicatorCalculatorFactoryMapSubject.distinctUntilChanged(),
            new IndicatorFromTimeCalculatorImpl(tradingSchedule),
            buildMarker(candleSymbol, fromTime),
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
     * Names the marker with the next seed value and attaches the symbol and start time as child
     * markers; the third engine built in the process, for example, gets marker "3" with those two
     * children.
     */
    private static Marker buildMarker(CandleSymbol candleSymbol, Instant fromTime) {
        Marker marker = MarkerFactory.getDetachedMarker(String.valueOf(ENGINE_MARKER_ID_SEED.incrementAndGet()));
        marker.add(MarkerFactory.getDetachedMarker(candleSymbol.toString()));
        marker.add(MarkerFactory.getDetachedMarker(fromTime.toString()));
        return marker;
    }

    /**
     * Determines {@link CandleSymbol} to use with the indicator calculation based on the parameters of the
     * ChartlessIndicatorSubscription.
     *
     * @param chartCandleSymbol         major data source for a specific chart.
     * @param subscriptionParameters    indicator parameters specified by the user.
     * @return The {@link CandleSymbol} to be used as an actual data source for the indicator calculation.
     */
    @NotNull
    private CandleSymbol getIndicatorCandleSymbol(@NotNull CandleSymbol chartCandleSymbol,
                                                  @NotNull ChartlessIndicatorSubscription subscriptionParameters) {
        final IndicatorDescription indicatorDescription = subscriptionParameters.getIndicator();
        if (indicatorDescription.equals(ComparisonIndicatorCalculatorFactory.INDICATOR_DESCRIPTOR)) {
            // Matched "Comparison" indicator, check if it refers to a custom Instrument
            String instrumentInput = (String) subscriptionParameters.getInputValues()
                .get(ComparisonIndicatorCalculatorFactory.INSTRUMENT_INPUT_DESCRIPTOR);
            // A missing input falls back to the descriptor default; if that is also null or empty,
            // the chart symbol is kept.
            if (instrumentInput == null)
                instrumentInput = (String) ComparisonIndicatorCalculatorFactory.INSTRUMENT_INPUT_DESCRIPTOR
                    .getDefaultValue();

            if (!Strings.isNullOrEmpty(instrumentInput)) {
                // Indicator wants to use a custom Instrument
                return createCustomIndicatorCandleSymbol(chartCandleSymbol, instrumentInput);
            }
        } else if (indicatorDescription.getCustomCandleSourceId() != null) {
            // Non-comparison indicator, check if it requires a custom major data source
            final String candleSourceId = indicatorDescription.getCustomCandleSourceId();
            final CustomCandleSymbolResolver symbolResolver = customCandleSymbolResolvers.get(candleSourceId);
            // Fails with IllegalStateException when no resolver is configured for the declared
            // source id.
            Preconditions.checkState(symbolResolver != null, "Unsupported candle source: %s", candleSourceId);
            final String originalSymbol = chartCandleSymbol.getBaseSymbol();
            final String indicatorSymbol = symbolResolver.resolve(originalSymbol);
            // If the resolver maps the symbol to itself, the chart symbol is returned and the main
            // engine is reused.
            if (!originalSymbol.equals(indicatorSymbol)) {
                // Indicator wants to use a custom Instrument for its source.
                return createCustomIndicatorCandleSymbol(chartCandleSymbol, indicatorSymbol);
            }
        }
        return chartCandleSymbol;
    }

    @NotNull
    private static CandleSymbol createCustomIndicatorCandleSymbol(@NotNull CandleSymbol originalCandleSymbol,
                                                                  @NotNull String customBaseSymbol) {
        final CandleSymbol candleSymbol = new CandleSymbolBuilder(originalCandleSymbol)
            .baseSymbol(customBaseSymbol)
            .build();
        return candleSymbol;
    }

    @Override
    public InstrumentIndicators createInstrumentIndicators(
        @NotNull CandleSymbol candleSymbol, @NotNull Instant fromTime, @Nullable Schedule tradingSchedule,
        PriceIncrements priceIncrements, Object chartStateModel, Object chartInstrumentService, Object chartConfiguration) {
        // Each InstrumentIndicators gets its own single-thread executor, so all of its engines,
        // including additional ones, run on one thread in order. An idle thread ends, so the
        // executor of a destroyed InstrumentIndicators leaves no thread behind.
        ThreadPoolExecutor executorService =
            new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        executorService.allowCoreThreadTimeOut(true);
        Scheduler scheduler = Schedulers.from(executorService);
        // All engines of this InstrumentIndicators share start time, schedule, scheduler, price
        // increments, state and configuration, and differ only in candle symbol. The cast of
        // chartInstrumentService runs on each engine creation, the first inside the
        // InstrumentIndicatorsImpl constructor, so a wrong type fails this call with
        // ClassCastException.
        IndicatorEngineFactory indicatorEngineFactory = indicatorEngineSymbol -> createIndicatorEngine(
            (ChartInstrumentService)chartInstrumentService,
            indicatorEngineSymbol,
            fromTime,
            tradingSchedule,
            scheduler,
            priceIncrements,
            chartStateModel,
            chartConfiguration
        );
        // The resolver is this service's getIndicatorCandleSymbol, so choosing a data source
        // depends on customCandleSymbolResolvers.
        return new InstrumentIndicatorsImpl(
            candleSymbol, indicatorEngineFactory, this::getIndicatorCandleSymbol, priceIncrements);
    }

    /**
     * Runs on listenerScheduler for one tagged event. Other event kinds leave changed false and
     * are ignored, and nothing is published when an event added nothing new or removed nothing
     * known.
     */
    private void storageChanged(@NotNull final String storageId, @NotNull final IndicatorStorageEvent storageEvent) {
        IndicatorStorageState storageState = getStorageState(storageId);
        boolean changed = false;
        if (storageEvent.isIndicatorAddedEvent()) {
            changed = indicatorAdded(storageState, storageEvent.asScriptAddedEvent());
        } else if (storageEvent.isIndicatorRemovedEvent()) {
            changed = indicatorRemoved(storageState, storageEvent.asScriptRemovedEvent());
        }
        if (changed) {
            // Taken before the update, since once the storage becomes empty the new description is
            // null and only this copy can be passed to packagesRemoved.
            IndicatorPackageDescription previousDescription = storageState.getPackageDescription();
            storageState.updatePackageDescription();

            // Rebuilt from every storage, skipping storages with no indicators; the order follows
            // the identity map's iteration and is not defined.
            this.packageDescriptions =
                storageStateMap.values().stream()
                    .map(IndicatorStorageState::getPackageDescription)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Publishes the rebuilt map of all storages to every engine subscribed to the subject.
            indicatorCalculatorFactoryMapSubject.onNext(createIndicatorCalculatorFactoryMap());

            indicatorPackageListeners.forEach(listener -> {
                try {
                    // packagesAdded is called even after a removal, with the updated description
                    // of that storage. Once the storage is empty, packagesRemoved gets its last
                    // description instead. One listener throwing does not stop the others.
                    if (storageState.getPackageDescription() != null) {
                        listener.packagesAdded(Collections.singleton(storageState.getPackageDescription()));
                    } else {
                        listener.packagesRemoved(Collections.singleton(previousDescription));
                    }
                } catch (RuntimeException ex) {
                    log.warn("Failed to notify indicatorPackageListeners", ex); //NON-NLS
                }
            });
        }
    }

    @NotNull
    private Map<IndicatorId, IndicatorCalculatorFactory> createIndicatorCalculatorFactoryMap() {
        final Map<IndicatorId, IndicatorCalculatorFactory> result = new HashMap<>();
        storageStateMap.values().forEach(storageState -> storageState.indicatorMap.forEach((key, value) -> {
            IndicatorId indicatorId = new IndicatorId(storageState.getStorageId(), key);
            result.put(indicatorId, value);
        }));
        return Collections.unmodifiableMap(result);
    }

    @NotNull
    private IndicatorStorageState getStorageState(@NotNull String storageId) {
        IndicatorStorageState storageState = storageStateMap.get(storageId);
        Preconditions.checkState(storageState != null);
        return storageState;
    }

    /**
     * Stores each announced id that has a factory and is not yet known. For ids "x","x" with "x"
     * new, the first is stored, the second only logs, and true is returned; an already known id
     * keeps its first factory. Returns false when nothing was stored.
     */
    private static boolean indicatorAdded(@NotNull IndicatorStorageState storageState, @NotNull IndicatorAddedEvent event) {
        final String storageId = storageState.getStorageId();
        boolean changed = false;

        for (final String addedIndicatorId : event.getAddedIndicators()) {
            final IndicatorCalculatorFactory indicator = event.getIndicator(addedIndicatorId);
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


    /**
     * Removes each announced id, and unknown ids only log. Returns true if at least one factory
     * was removed: removing "x","y" where only "x" exists returns true.
     */
    private static boolean indicatorRemoved(@NotNull IndicatorStorageState storageState, @NotNull IndicatorRemovedEvent event) {
        final String storageId = storageState.getStorageId();
        boolean changed = false;

        for (final String removedIndicatorId : event.getRemovedIndicators()) {
            final IndicatorCalculatorFactory indicator = storageState.indicatorMap.remove(removedIndicatorId);
            if (indicator == null) {
                log.warn("Storage '{}' announced unknown indicator '{}' as removed", storageId, removedIndicatorId);
                continue;
            }

            changed = true;
        }

        return changed;
    }

    /**
     * Makes an engine for a given candle symbol, with all other settings fixed by
     * createInstrumentIndicators.
     */
    interface IndicatorEngineFactory {
        @NotNull
        IndicatorEngine createIndicatorEngine(@NotNull CandleSymbol candleSymbol);
    }

    /**
     * Picks the candle symbol an indicator subscription reads; supplied by
     * IndicatorsImpl.getIndicatorCandleSymbol.
     */
    interface IndicatorCandleSymbolResolver {
        @NotNull
        CandleSymbol getIndicatorCandleSymbol(@NotNull CandleSymbol chartCandleSymbol,
                                              @NotNull ChartlessIndicatorSubscription subscriptionParameters);
    }

    /**
     * Serves indicator and alert streams for one chart symbol: subscriptions resolving to that
     * symbol use the main engine, and each other resolved symbol gets one extra engine, created on
     * first use and kept until destroy.
     */
    static class InstrumentIndicatorsImpl implements InstrumentIndicators {

        private final CandleSymbol chartCandleSymbol;
        private final IndicatorEngineFactory indicatorEngineFactory;
        private final IndicatorCandleSymbolResolver indicatorCandleSymbolResolver;
        private PriceIncrements priceIncrements;

        /**
         * Guards destroyed and additionalEngines; the main engine is final and needs no lock.
         */
        private final Lock lock = new ReentrantLock();

        private boolean destroyed;
        private final IndicatorEngine indicatorEngine;
        /**
         * Created lazily on the first subscription for another symbol, and set back to null by
         * destroy.
         */
        private Map<CandleSymbol, IndicatorEngine> additionalEngines;

        public InstrumentIndicatorsImpl(@NotNull CandleSymbol chartCandleSymbol,
                                        @NotNull IndicatorEngineFactory indicatorEngineFactory,
                                        @NotNull IndicatorCandleSymbolResolver indicatorCandleSymbolResolver,
                                        PriceIncrements priceIncrements) {
            this.chartCandleSymbol = chartCandleSymbol;
            this.indicatorEngineFactory = indicatorEngineFactory;
            this.indicatorCandleSymbolResolver = indicatorCandleSymbolResolver;
            this.priceIncrements = priceIncrements;

            // The main engine is built eagerly, so constructing this object already creates an
            // engine and takes a candle loader.
            indicatorEngine = indicatorEngineFactory.createIndicatorEngine(chartCandleSymbol);
        }

        private IndicatorEngine getIndicatorEngine(ChartlessIndicatorSubscription subscriptionParameters) {
            // Determine the correct indicator data source. Usually, this will match the parent chart symbol,
            // but some indicators such as "Comparison" will use a different one.
            final CandleSymbol indicatorCandleSymbol =
                indicatorCandleSymbolResolver.getIndicatorCandleSymbol(chartCandleSymbol, subscriptionParameters);

            // Fast path without the lock, as the main engine never changes.
            if (indicatorCandleSymbol.equals(chartCandleSymbol))
                return indicatorEngine;

            lock.lock();
            try {
                // After destroy no new engine is created; the destroyed main engine is returned
                // instead.
                if (destroyed)
                    return indicatorEngine;

                if (additionalEngines == null)
                    additionalEngines = new HashMap<>();

                // computeIfAbsent under the lock means concurrent callers for the same symbol
                // share one engine.
                final IndicatorEngine additionalEngine =
                    additionalEngines.computeIfAbsent(indicatorCandleSymbol, ignored ->
                        indicatorEngineFactory.createIndicatorEngine(indicatorCandleSymbol));
                return additionalEngine;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void destroy() {
            lock.lock();
            try {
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
            final IndicatorEngine indicatorEngine = getIndicatorEngine(subscriptionParameters);

            return indicatorEngine.observe(subscriptionParameters);
        }

        @NotNull
        @Override
        public Observable<@NotNull Collection<@NotNull Alert>> getAlertsObservable(
            @NotNull ChartlessIndicatorSubscription subscriptionParameters, @Nullable Set<@NotNull String> enabledAlerts) {
            return getIndicatorEngine(subscriptionParameters).getAlertsObservable(subscriptionParameters, enabledAlerts);
        }

        /**
         * Returns only the main engine, never an extra one.
         */
        public IndicatorEngine getIndicatorEngine() {
            return indicatorEngine;
        }
    }

    /**
     * Holds the factories currently announced by one storage and the package description derived
     * from them.
     */
    private static class IndicatorStorageState {

        private final String storageId;
        /**
         * Indicator id within the storage to its factory; changed only by indicatorAdded and
         * indicatorRemoved.
         */
        private final Map<String, IndicatorCalculatorFactory> indicatorMap = new HashMap<>();

        /**
         * Null while the storage has no indicators; storageChanged uses this to choose between
         * packagesAdded and packagesRemoved.
         */
        private IndicatorPackageDescription packageDescription;

        /**
         * Must run after each change to indicatorMap, as the description is not recomputed on
         * read. The storage id fills the first two arguments, and the descriptor list is
         * read-only.
         */
        private void updatePackageDescription() {
            if (indicatorMap.isEmpty()) {
                packageDescription = null;
                return;
            }

            final Collection<IndicatorDescription> indicators = indicatorMap.values().stream()
                .map(IndicatorCalculatorFactory::getDescriptor)
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

            packageDescription = new IndicatorPackageDescription(
                storageId, storageId, "TODO Description", "TODO Url", "TODO RelateTo", indicators);
        }

        public IndicatorStorageState(final String storageId) {
            this.storageId = storageId;
        }

        public String getStorageId() {
            return storageId;
        }

        public IndicatorPackageDescription getPackageDescription() {
            return packageDescription;
        }
    }

    /**
     * Pairs a storage event with the id of the storage that emitted it. Equality and hash use both
     * fields; with both fields null the hash is (1*59+43)*59+43 = 6061.
     */
    private static final class TaggedStorageEvent {

        private final String storage;
        private final IndicatorStorageEvent storageEvent;

        public TaggedStorageEvent(final String storage, final IndicatorStorageEvent storageEvent) {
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
        public boolean equals(final Object o) {
            if (o == this)
                return true;
            if (!(o instanceof TaggedStorageEvent))
                return false;
            final TaggedStorageEvent other = (TaggedStorageEvent) o;
            final Object this$storage = this.getStorage();
            final Object other$storage = other.getStorage();
            if (this$storage == null ? other$storage != null : !this$storage.equals(other$storage))
                return false;
            final Object this$storageEvent = this.getStorageEvent();
            final Object other$storageEvent = other.getStorageEvent();
            if (this$storageEvent == null ? other$storageEvent != null : !this$storageEvent.equals(other$storageEvent))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $storage = this.getStorage();
            result = result * PRIME + ($storage == null ? 43 : $storage.hashCode());
            final Object $storageEvent = this.getStorageEvent();
            result = result * PRIME + ($storageEvent == null ? 43 : $storageEvent.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "IndicatorsImpl.TaggedStorageEvent(storage=" + this.getStorage() + ", storageEvent=" + this.getStorageEvent() + ")";
        }
    }
}
