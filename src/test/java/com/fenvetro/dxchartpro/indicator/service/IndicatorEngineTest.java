/*
 * Runs indicators end to end. Candles are published to an in-memory feed, and indicators are
 * created from three storages: built-in chart indicators, studies, and scripts read from a
 * temporary directory. A chartless subscription to one indicator is then observed with a
 * TestObserver, and its plot values are read per candle. Configuration and the message provider
 * are set once, statically, while JUnit makes a new instance per test method, so each test gets
 * its own feed and script directory. The last test drives the candle processor directly on its own
 * thread.
 */
package com.fenvetro.dxchartpro.indicator.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.dxchartpro.configuration.api.ApplicationConfigurationApi;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.InstrumentIndicators;
import com.fenvetro.dxchartpro.indicator.api.PlotPointDouble;
import com.fenvetro.dxchartpro.indicator.dxscript.loader.ScriptIndicatorLoaderBuilder;
import com.fenvetro.dxchartpro.indicator.dxscript.loader.StaticDirectoryScriptIndicatorStorage;
import com.fenvetro.dxchartpro.indicator.dxstudies.DxStudies;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxsp.Shell;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.MarkerFactory;

class IndicatorEngineTest {
    /**
     * Milliseconds in a day; candle n is placed at n * DAY from the epoch.
     */
    private static final long DAY = 86_400_000L;
    /**
     * One feed per test instance; candles published after subscribing still produce new events, as
     * the moving-average test shows.
     */
    private final DXFeed feed = new DXFeed();
    /**
     * Created and deleted by JUnit for each test; script files written here are listed by the
     * Scripts storage without their extension.
     */
    @TempDir
    Path scripts;

    @BeforeAll
    static void applicationConfiguration() {
        // DxStudies reads the blacklist when loaded; with no configuration it fails (see DxStudies).
        ApplicationConfigurationApi.setApplicationConfigurationReader(new StringReader("{}"));
        // L10N keeps the provider in static state, so setting it here affects every later lookup
        // in the same JVM.
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
    }

    /**
     * Open, high, low and close all equal close, so any price an indicator reads gives the same
     * value; index is the day number.
     */
    private static Candle candle(String symbol, int day, double close) {
        Candle candle = new Candle();
        candle.setEventSymbol(CandleSymbol.valueOf(symbol));
        candle.setTime(day * DAY);
        candle.setIndex(day);
        candle.setOpen(close);
        candle.setHigh(close);
        candle.setLow(close);
        candle.setClose(close);
        return candle;
    }

    /**
     * Builds a new Indicators over the shared feed; the storages are keyed by the package ids that
     * observe later looks up.
     */
    private Indicators indicators() {
        DefaultIndicatorsFactory factory = new DefaultIndicatorsFactory();
        // The trampoline scheduler runs scheduled work on the calling thread.
        factory.setScheduler(Schedulers.trampoline());
        return factory.createIndicators(feed, Map.of(
            "Chart", ChartBuiltinIndicators.getIndicatorStorage(),
            DxStudies.INDICATOR_PACKAGE_ID, DxStudies.getStudiesIndicatorStorage(),
            "Scripts", new StaticDirectoryScriptIndicatorStorage(
                new ScriptIndicatorLoaderBuilder().setShell(Shell.forkDefaultShell().build().getValueOrThrow()).build(), scripts)));
    }

    /**
     * Searches linearly by id and throws AssertionError, so a missing id fails the test with its
     * name.
     */
    private static <T extends IndicatorMetadata> T byId(Iterable<T> items, String id) {
        for (T item : items)
            if (item.getId().equals(id))
                return item;
        throw new AssertionError(id + " not found");
    }

    /**
     * Keeps iteration order, so comparing with a list also checks order.
     */
    private static <T extends IndicatorMetadata> List<String> ids(Iterable<T> items) {
        List<String> ids = new ArrayList<>();
        items.forEach(item -> ids.add(item.getId()));
        return ids;
    }

    /** Values of the plot over the snapshot's candles. */
    private static List<Double> values(TestObserver<IndicatorDataEvent> observer, int event, String plot) {
        IndicatorDataSnapshot snapshot = observer.values().get(event).getIndicatorDataSnapshot();
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < snapshot.getCandleCount(); i++)
            values.add(((PlotPointDouble) snapshot.getPlotPoint(plot, i)).getValue());
        return values;
    }

    /**
     * Resolves the package, indicator and inputs by id, then subscribes to every plot of the
     * indicator for the daily symbol. Candles are visible from day 4 and the price step is 0.01.
     * test() subscribes at once and records each event.
     */
    private TestObserver<IndicatorDataEvent> observe(Indicators indicators, String pack, String indicatorId,
                                                     Map<String, Object> inputs) {
        IndicatorPackageDescription packageDescription = byId(indicators.getPackages(), pack);
        IndicatorDescription indicator = byId(packageDescription.getIndicators(), indicatorId);
        Map<IndicatorInputDescription<?>, Object> inputValues = new java.util.HashMap<>();
        // Input values are keyed by their descriptions rather than their ids; an unknown id fails
        // in byId.
        inputs.forEach((id, value) -> inputValues.put(byId(indicator.getInputs(), id), value));
        // Instant 4 * DAY starts the visible range, which is why the expected lists below begin at
        // day 4.
        InstrumentIndicators instrumentIndicators = indicators.createInstrumentIndicators(
            CandleSymbol.valueOf("AAPL{=d}"), Instant.ofEpochMilli(4 * DAY), null, PriceIncrements.valueOf(0.01),
            null, null, null);
        return instrumentIndicators.getIndicatorDataObservable(new ChartlessIndicatorSubscription(
            packageDescription, indicator, inputValues, new HashSet<>(indicator.getPlots()))).test();
    }

    @Test
    void builtInStoragesListComparisonAndStudies() {
        Indicators indicators = indicators();

        // The Chart package is expected to hold exactly one indicator.
        assertEquals(List.of("COMPARISON_INDICATOR"), ids(byId(indicators.getPackages(), "Chart").getIndicators()));
        // containsAll only checks that SMA and EMA are present, leaving other studies free to
        // appear.
        assertTrue(ids(byId(indicators.getPackages(), DxStudies.INDICATOR_PACKAGE_ID).getIndicators())
            .containsAll(List.of("SMA", "EMA")));
    }

    @Test
    void scriptFileIsListedAndGivesScriptErrorState() throws IOException {
        // The script is written before indicators() is called, so the Scripts package is built
        // with it.
        Files.writeString(scripts.resolve("Momentum.dxs"), "plot m = close - close[3];");
        // Publishes candles for days 1 to 5 with closes 1 to 5.
        for (int day = 1; day <= 5; day++)
            feed.publish(candle("AAPL{=d}", day, day));
        Indicators indicators = indicators();
        assertEquals(List.of("Momentum"), ids(byId(indicators.getPackages(), "Scripts").getIndicators()));
        TestObserver<IndicatorDataEvent> observer = observe(indicators, "Scripts", "Momentum", Map.of());
        // Waits for the first event before reading it.
        observer.awaitCount(1);

        // The message is looked up under EXECUTION_ERROR, and only its prefix is checked.
        assertTrue(observer.values().get(0).getIndicatorDataSnapshot().getScriptState()
            .get(ExecutionStateCode.EXECUTION_ERROR).startsWith("Script error"));
    }

    @Test
    void movingAverageOverFeedCandlesAndNewCandle() {
        // Publishes closes 10, 20, 30, 40, 50 and 60 for days 1 to 6.
        for (int day = 1; day <= 6; day++)
            feed.publish(candle("AAPL{=d}", day, day * 10));
        TestObserver<IndicatorDataEvent> observer =
            observe(indicators(), DxStudies.INDICATOR_PACKAGE_ID, "SMA", Map.of("length", 3));
        observer.awaitCount(1);

        // Visible candles from day 4: averages of the three closes up to each day.
        assertEquals(List.of(30.0, 40.0, 50.0), values(observer, 0, "SMA"));

        feed.publish(candle("AAPL{=d}", 7, 100));
        observer.awaitCount(2);
        // Day 7 with close 100 adds (50 + 60 + 100) / 3 = 70, and the earlier values stay the
        // same.
        assertEquals(List.of(30.0, 40.0, 50.0, 70.0), values(observer, observer.values().size() - 1, "SMA"));

        // A newer revision (higher trade count) of the last candle: only its average follows.
        int events = observer.values().size();
        Candle revision = candle("AAPL{=d}", 7, 130);
        // Same time and index as day 7 but with count 1; the last average becomes (50 + 60 + 130)
        // / 3 = 80.
        revision.setCount(1);
        feed.publish(revision);
        observer.awaitCount(events + 1);
        assertEquals(List.of(30.0, 40.0, 50.0, 80.0), values(observer, observer.values().size() - 1, "SMA"));
    }

    @Test
    void comparisonGivesOtherSymbolCloses() {
        for (int day = 1; day <= 5; day++)
            feed.publish(candle("AAPL{=d}", day, day), candle("IBM{=d}", day, 100 + day));
        TestObserver<IndicatorDataEvent> observer =
            observe(indicators(), "Chart", "COMPARISON_INDICATOR", Map.of("SYMBOL", "IBM"));
        observer.awaitCount(1);

        // The expected values, 104 and 105, are the closes published for that symbol on days 4 and
        // 5.
        assertEquals(List.of(104.0, 105.0), values(observer, 0, "COMPARISON_PLOT"));
    }

    @Test
    void plotPointPastTheCandlesIsNull() {
        for (int day = 1; day <= 6; day++)
            feed.publish(candle("AAPL{=d}", day, day * 10));
        TestObserver<IndicatorDataEvent> observer =
            observe(indicators(), DxStudies.INDICATOR_PACKAGE_ID, "SMA", Map.of("length", 3));
        observer.awaitCount(1);

        IndicatorDataSnapshot snapshot = observer.values().get(0).getIndicatorDataSnapshot();
        // getCandleCount is one past the last index, and the point there is expected to be null
        // rather than an exception.
        assertNull(snapshot.getPlotPoint("SMA", snapshot.getCandleCount()));
    }

    @Test
    void candlesProcessorGoesOnAfterConsumerFails() throws InterruptedException {
        // Written from the processor's thread and read from the test thread, hence a copy-on-write
        // list.
        List<List<? extends Candle>> batches = new CopyOnWriteArrayList<>();
        // Released by the first batch the consumer accepts after the failing one.
        CountDownLatch secondBatch = new CountDownLatch(1);
        // Runs on Schedulers.single, a thread separate from the test's, unlike the engine tests
        // above.
        CandlesProcessor processor = new CandlesProcessor(MarkerFactory.getMarker("AAPL"), Schedulers.single(), candles -> {
            batches.add(candles);
            // The first delivered batch throws; every later one returns normally.
            if (batches.size() == 1)
                throw new IllegalStateException("consumer failed");
            secondBatch.countDown();
            return Unit.INSTANCE;
        });
        processor.startProcessing();
        try {
            processor.onCandlesReceived(List.of(candle("AAPL{=d}", 1, 10)));
            processor.onCandlesReceived(List.of(candle("AAPL{=d}", 2, 20)));
            // The failure of one batch must not stop the batches after it.
            while (batches.isEmpty())
                Thread.sleep(10);
            processor.onCandlesReceived(List.of(candle("AAPL{=d}", 3, 30)));
            // Waits up to five seconds; false means no batch got through after the failure.
            assertTrue(secondBatch.await(5, TimeUnit.SECONDS));
        } finally {
            // Placed in finally so the processor is destroyed even when the wait fails.
            processor.destroy();
        }
    }
}
