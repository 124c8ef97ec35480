/*
 * Fills the default DXFeed with generated candle history for two symbols, then builds a trading
 * chart factory on the Swing thread and opens one frame with a trading chart per symbol. The
 * factory is built in one invokeAndWait task and the charts in a second one, after the history is
 * already published. ExampleTradingSpecification keeps one shared list of trade groups and the
 * agent of every chart, and after each confirmed change it sends the whole list to every agent.
 * ExampleEventsApi places its events on times from the same times() helper the candles use, so
 * they land on existing bars. Five seconds after start one more candle is published per candle
 * symbol, and closing the frame saves the first chart's configuration and the custom theme, then
 * exits.
 */
package com.fenvetro.dxchartpro.example;

import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.api.data.Aggregation;
import com.fenvetro.dxchartpro.api.model.DefaultTickPeriods;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderBuilder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupFactory;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingAgent;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingListener;
import com.fenvetro.dxchartpro.api.trading.integration.OrderEntryBlank;
import com.fenvetro.dxchartpro.api.trading.modification.ChartGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartIfThenGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOCOGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderCancelEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionCancelEvent;
import com.fenvetro.dxchartpro.configuration.chart.ChartConfigurationApi;
import com.fenvetro.dxchartpro.dxfeed.events.model.DividendEvent;
import com.fenvetro.dxchartpro.dxfeed.events.model.EarningEvent;
import com.fenvetro.dxchartpro.dxfeed.events.EventsApi;
import com.fenvetro.dxchartpro.dxfeed.events.model.HistoricCorporateEvent;
import com.fenvetro.dxchartpro.dxfeed.logging.QDLoggingManager;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.dxscript.loader.ScriptIndicatorLoaderBuilder;
import com.fenvetro.dxchartpro.indicator.dxscript.loader.StaticDirectoryScriptIndicatorStorage;
import com.fenvetro.dxchartpro.indicator.dxstudies.DxStudies;
import com.fenvetro.dxchartpro.indicator.service.ChartBuiltinIndicators;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentFactory;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentServiceBuilder;
import com.fenvetro.dxchartpro.instrument.InstrumentProfileUtils;
import com.fenvetro.dxchartpro.instrument.StaticInstrumentProfileProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.SwingSpecification;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChart;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartFactory;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.ChartTestObjects;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.DefaultTradingChartFactoryCreator;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.DefaultTradingChartSpecification;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The host program's part: fills the market data stand-in with candles of its own making, gives the
 * library its instruments, studies, corporate events and a trading listener, and opens one window
 * with two charts.
 */
public class ChartExample {
    /**
     * Parallel to BASE_PRICES by index. The symbol at index 0 is published as forex, without
     * sessions and at any hour on weekdays, and ExampleEventsApi also treats it as forex.
     */
    private static final String[] SYMBOLS = {"AUD/CAD", "AAPL"};
    /**
     * Each candle's price step is 0.2% of its symbol's base price, for example 180.0 gives a step
     * of 0.36.
     */
    private static final double[] BASE_PRICES = {0.9820, 180.0};
    /**
     * Number of history candles per candle symbol; candles in closed hours are skipped, not
     * counted.
     */
    private static final int CANDLES = 300;
    /**
     * Weekdays and session minutes are judged in New York local time, so daylight saving shifts
     * move the sessions with it.
     */
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

    /**
     * This same instance is handed to the factory creator, so the charts read the candles
     * published into it here.
     */
    private final DXFeed feed = DXFeed.getInstance();

    public static void main(String[] args) throws Exception {
        // the launcher's files, in the working folder: the configuration APIs read these names when they load
        System.setProperty("dxcp.launcher.application.configuration", "application-configuration.json");
        System.setProperty("dxcp.launcher.default.chart.configuration", "default-chart-configuration.json");
        // Logging is set up before any feed or chart work starts.
        QDLoggingManager.getInstance().setupQDLogging();
        new ChartExample().start();
    }

    /**
     * The order of steps is: publish history, build the factory, create the charts and frame, then
     * schedule the live candle.
     */
    private void start() throws Exception {
        for (int i = 0; i < SYMBOLS.length; i++) {
            // The index-0 symbol is passed as forex.
            publishHistory(SYMBOLS[i], BASE_PRICES[i], i == 0);
        }
        // Relative to the working folder, like the profiles file below.
        Path scripts = Path.of("example", "scripts");
        // Insertion order is kept, so the storages are handed over as Chart, the studies package,
        // then Scripts.
        Map<String, IndicatorStorage> storages = new LinkedHashMap<>();
        storages.put("Chart", ChartBuiltinIndicators.getIndicatorStorage());
        storages.put(DxStudies.INDICATOR_PACKAGE_ID, DxStudies.getStudiesIndicatorStorage());
        storages.put("Scripts", new StaticDirectoryScriptIndicatorStorage(new ScriptIndicatorLoaderBuilder().build(), scripts));

        // Every profile gets the same four price types, the same four that candleSymbols publishes
        // candles for.
        ChartInstrumentService instruments = new DefaultChartInstrumentServiceBuilder()
            .setInstrumentProfileProvider(new StaticInstrumentProfileProvider(
                InstrumentProfileUtils.loadInstrumentProfiles(Path.of("example", "profiles.txt").toUri().toURL())))
            .setChartInstrumentFactory(new DefaultChartInstrumentFactory(
                profile -> Set.of(CandlePrice.LAST, CandlePrice.BID, CandlePrice.ASK, CandlePrice.MARK)))
            .build();

        ExampleTradingSpecification specification = new ExampleTradingSpecification();
        // One-element array, because a lambda can only capture effectively final locals; it
        // carries the built factory out of the first Swing task.
        TradingChartFactory[] built = new TradingChartFactory[1];
        // invokeAndWait blocks this thread until the task has run on the Swing thread, and an
        // exception in the task surfaces here.
        SwingUtilities.invokeAndWait(() -> {
            DefaultTradingChartFactoryCreator creator = new DefaultTradingChartFactoryCreator();
            creator.setSpecification(specification);
            creator.setFeed(feed)
                .setChartSpecification(specification)
                .setHostSpecification(new SwingSpecification(new DxL10NMessageProvider(Locale.getDefault().getLanguage()), null))
                .setIndicatorStorages(storages)
                .setChartInstrumentService(instruments);
            built[0] = creator.build();
        });
        // The indicators hand on their storages' packages in Swing tasks of their own: the
        // configurations, whose studies name those packages, load in the following task.
        SwingUtilities.invokeAndWait(() -> {
            TradingChartFactory factory = built[0];
            Indicators indicators = factory.getIndicators();

            // One row with one column per symbol.
            JPanel charts = new JPanel(new GridLayout(1, SYMBOLS.length));
            List<ChartConfiguration> configurations = new ArrayList<>();
            for (String symbol : SYMBOLS) {
                // Each chart gets its own configuration object; the indicators resolve the study
                // packages the configuration names.
                ChartConfiguration configuration = ChartConfigurationApi.loadChartConfiguration(indicators);
                // The events API goes on the configuration before the chart is created from it.
                configuration.getChartSettings().getHistoricCorporateEventModel().setHistoricCorporateEventApi(new ExampleEventsApi());
                TradingChart chart = (TradingChart) factory.createChart(configuration);
                // The agent is registered before the symbol is set. Its listener reads
                // chart.getSymbol() at each order entry, so it sees whatever symbol the chart has
                // then.
                specification.addChart(chart);
                chart.setSymbol(symbol);
                charts.add(chart.getView());
                // Kept in chart order, so index 0 is the first symbol's chart.
                configurations.add(configuration);
            }
            JFrame frame = new JFrame("dxchartpro example");
            // DISPOSE_ON_CLOSE lets windowClosed below run. EXIT_ON_CLOSE would end the JVM on
            // windowClosing, before the save.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(charts, BorderLayout.CENTER);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    try {
                        // Only the first chart's configuration is saved.
                        ChartConfigurationApi.saveChartConfiguration(configurations.get(0), indicators);
                        ThemeLoader.persistCustomTheme();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // The exit is needed: the scheduler thread below is a non-daemon thread that
                    // stays alive after its task and would keep the JVM running.
                    System.exit(0);
                }
            });
            frame.setSize(1600, 800);
            frame.setVisible(true);
        });
        // A new candle a little later, so that the live update shows.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> {
            for (int i = 0; i < SYMBOLS.length; i++) {
                publishLast(SYMBOLS[i], BASE_PRICES[i], i == 0);
            }
        }, 5, TimeUnit.SECONDS);
    }

    /** Every candle symbol a chart of the symbol asks for: each time frame and price type, and the default bar sizes. */
    private static List<CandleSymbol> candleSymbols(String symbol, boolean forex) {
        // For N supported aggregations this gives 4N+3 symbols for forex and 8N+3 otherwise, since
        // stocks get both a REGULAR and an ANY session symbol per price.
        List<CandleSymbol> result = new ArrayList<>();
        for (Aggregation aggregation : ChartSpecification.DEFAULT.getSupportedAggregations()) {
            for (CandlePrice price : new CandlePrice[] {CandlePrice.LAST, CandlePrice.BID, CandlePrice.ASK, CandlePrice.MARK}) {
                if (forex) {
                    result.add(CandleSymbol.valueOf(symbol, aggregation.getCandlePeriod(), price));
                } else {
                    result.add(CandleSymbol.valueOf(symbol, aggregation.getCandlePeriod(), price, CandleSession.REGULAR));
                    result.add(CandleSymbol.valueOf(symbol, aggregation.getCandlePeriod(), price, CandleSession.ANY));
                }
            }
        }
        // Price and renko bars of 0.1 and tick bars carry no price type or session attribute.
        result.add(CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(0.1, CandleType.PRICE)));
        result.add(CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(0.1, CandleType.PRICE_RENKO)));
        result.add(CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(DefaultTickPeriods.DEFAULT, CandleType.TICK)));
        return result;
    }

    /** Candle start times, newest last: one a period (five minutes for price and tick bars), in the instrument's trading hours and session. */
    private static List<Long> times(CandleSymbol candleSymbol, boolean forex, int count, boolean next) {
        // Price, renko and tick periods report 0 here, because they are not time based.
        long period = candleSymbol.getPeriod().getPeriodIntervalMillis();
        // Those bars are spaced five minutes apart instead.
        period = period > 0 ? period : 300_000;
        List<Long> times = new ArrayList<>();
        // Rounds now down to a multiple of the period counted from the epoch, and next adds one
        // period. Example: period 300000 and now 1_000_450_000 give 1_000_200_000, or
        // 1_000_500_000 with next.
        long time = (System.currentTimeMillis() / period + (next ? 1 : 0)) * period;
        // Walks backward one period at a time until count times are accepted; a time that is
        // rejected costs nothing.
        while (times.size() < count) {
            ZonedDateTime local = Instant.ofEpochMilli(time).atZone(NEW_YORK);
            // ISO day values run from 1 for Monday to 7 for Sunday, so this is Monday to Friday.
            boolean weekday = local.getDayOfWeek().getValue() <= 5;
            // Minutes from local midnight: 9:30 is 570, 16:00 is 960, 4:00 is 240 and 20:00 is
            // 1200.
            int minute = local.getHour() * 60 + local.getMinute();
            // the regular session 9:30-16:00; with extended hours 4:00-20:00
            boolean any = candleSymbol.getSession() == CandleSession.ANY;
            // Daily and longer periods keep every day, weekends included. Shorter ones keep
            // weekdays only, and within a weekday forex and periods of 6 hours or more keep every
            // hour. Example: a REGULAR 5-minute stock bar at 15:55 (minute 955) is kept, one at
            // 16:00 (960) is not.
            if (period >= 86_400_000L || weekday && (forex || period >= 21_600_000L
                || minute >= (any ? 240 : 570) && minute < (any ? 1200 : 960))) {
                // Inserting at the front keeps the list oldest first, because the walk goes
                // backward.
                times.add(0, time);
            }
            time -= period;
        }
        return times;
    }

    /** A seeded walk of {@value #CANDLES} candles, ending now, for each candle symbol of the symbol. */
    private void publishHistory(String symbol, double base, boolean forex) {
        // Each candle symbol gets a fresh Random seeded with the symbol's hash code. So all candle
        // symbols of one symbol draw the same numbers, and the same numbers on every run.
        for (CandleSymbol candleSymbol : candleSymbols(symbol, forex)) {
            Random random = new Random(symbol.hashCode());
            double price = base;
            List<Candle> candles = new ArrayList<>();
            for (long time : times(candleSymbol, forex, CANDLES, false)) {
                Candle candle = candle(candleSymbol, time, price, base, random);
                candles.add(candle);
                // Each candle opens at the previous candle's close.
                price = candle.getClose();
            }
            // One publish call per candle symbol, carrying all its candles.
            feed.publish(candles.toArray(new Candle[0]));
        }
    }

    /**
     * Publishes one candle per candle symbol at the next period boundary, opening at the base
     * price rather than at the history's last close.
     */
    private void publishLast(String symbol, double base, boolean forex) {
        for (CandleSymbol candleSymbol : candleSymbols(symbol, forex)) {
            // The walk goes back past closed hours, so outside a stock's session this lands on the
            // same time as the newest history candle.
            long next = times(candleSymbol, forex, 1, true).get(0);
            // Seeded with the candle's time, so every candle symbol sharing that time gets the
            // same draws.
            feed.publish(candle(candleSymbol, next, base, base, new Random(next)));
        }
    }

    private static Candle candle(CandleSymbol candleSymbol, long time, double open, double base, Random random) {
        // The close moves at most half a step from the open, and high and low reach up to half a
        // step beyond. Example: base 180 gives step 0.36, so the close stays within open ±0.18.
        double step = base * 0.002;
        double close = open + (random.nextDouble() - 0.5) * step;
        Candle candle = new Candle();
        candle.setEventSymbol(candleSymbol);
        candle.setTime(time);
        // dxFeed's time-and-sequence index layout: seconds in the upper 32 bits, milliseconds
        // shifted left by 22, sequence 0. Example: time 1_000_000_123 gives (1_000_000 << 32) |
        // (123 << 22).
        candle.setIndex((time / 1000) << 32 | (time % 1000) << 22);
        candle.setOpen(open);
        candle.setClose(close);
        candle.setHigh(Math.max(open, close) + random.nextDouble() * step / 2);
        candle.setLow(Math.min(open, close) - random.nextDouble() * step / 2);
        // A volume from 1000 to 9999.
        candle.setVolume(1000 + random.nextInt(9000));
        return candle;
    }

    /**
     * The host's trading side. Being a {@link ChartTradingListener}, it makes the demo creator put its
     * demo groups on each chart; it keeps the same groups as the host's order book, asks the user to
     * confirm each order entry, edit and cancel, and hands the changed groups to every chart.
     */
    static class ExampleTradingSpecification extends DefaultTradingChartSpecification implements ChartTradingListener {
        /**
         * One agent per chart, in the order addChart was called.
         */
        private final List<ChartTradingAgent> agents = new ArrayList<>();
        /**
         * The host's order book: eight demo groups on the first symbol with codes "1" to "8". It
         * is copied into an ArrayList because List.of is immutable and this list is changed later.
         */
        private final List<ChartTradeGroup> groups = new ArrayList<>(List.of(
            ChartTestObjects.createSingleOrderGroup(SYMBOLS[0], "1", 0.9830, 10.0),
            ChartTestObjects.createPositionGroup(SYMBOLS[0], "2", 0.98350, -10.0),
            ChartTestObjects.createOrderGroup(SYMBOLS[0], "3", 0.97880, true, -10.0),
            ChartTestObjects.createOrderGroup(SYMBOLS[0], "4", 0.98000, false, 10.0),
            ChartTestObjects.createOrderGroup(SYMBOLS[0], "5", 0.98600, true, 10.0),
            ChartTestObjects.createOrderGroup(SYMBOLS[0], "6", 0.97880, true, -10.0),
            ChartTestObjects.createOrderGroup(SYMBOLS[0], "7", 0.98000, false, 10.0),
            ChartTestObjects.createOrderGroup(SYMBOLS[0], "8", 0.98600, true, 10.0)));

        /** Through a listener of its own on each chart the host gets the chart's agent, and the order entries with the chart's symbol. */
        void addChart(TradingChart chart) {
            // Only order entry is routed from this listener; its other three callbacks do nothing.
            agents.add(chart.createTradingAgent(new ChartTradingListener() {
                public void openOrderEntryRequested(OrderEntryBlank info) { enter(info, chart.getSymbol()); }
                public void editOrderEntryRequested(ChartGroupUpdateEvent info) { }
                public void cancelOrderRequested(ChartOrderCancelEvent event) { }
                public void cancelPositionRequested(ChartPositionCancelEvent event) { }
            }));
        }

        /** Order entries are taken by each chart's own listener (see {@link #addChart}), which knows the chart's symbol. */
        @Override
        public void openOrderEntryRequested(OrderEntryBlank info) { }

        private void enter(OrderEntryBlank info, String symbol) {
            // A null order type means the user opened a position.
            String kind = info.getOrderType() == null ? "position" : info.getOrderSide() + " " + info.getOrderType();
            if (confirm("Order entry: " + kind + " at " + info.getPrice())) {
                String code = String.valueOf(ChartTestObjects.getChainId());
                // SELL gives -10, and any other side gives +10.
                double quantity = info.getOrderSide() == OrderSide.SELL ? -10.0 : 10.0;
                ChartTradeGroup group;
                if (info.getOrderType() == null) {
                    group = ChartTestObjects.createPositionGroup(symbol, code, info.getPrice(), quantity);
                } else {
                    ChartOrderBuilder order = ChartTestObjects.createChartOrderBuilder(code, ChartTestObjects.getChainId(), true, quantity, symbol);
                    group = ChartTradeGroupFactory.createGroup(new ChartGroupKey(code, symbol), ChartTradeGroupType.SINGLE);
                    // STOP and STOP_LIMIT entries get the price as the stop price; LIMIT gets it
                    // as the limit price.
                    group.addMaster((info.getOrderType().isStop() ? order.setStopPrice(info.getPrice()) : order.setLimitPrice(info.getPrice())).build());
                }
                groups.add(group);
                // The new group goes to every chart, including charts of other symbols.
                publish();
            }
        }

        @Override
        public void editOrderEntryRequested(ChartGroupUpdateEvent info) {
            // The group is rebuilt from the event. IF_THEN events give a master with its
            // protections as slaves, and OCO events give all orders as masters. Any other event
            // type gives an empty group, which still replaces the old one.
            if (confirm("Edit " + info.getGroupType() + " group " + info.getGroupKey())) {
                ChartTradeGroup group = ChartTradeGroupFactory.createGroup(info.getGroupKey(), info.getGroupType());
                if (info instanceof ChartIfThenGroupUpdateEvent) {
                    ChartIfThenGroupUpdateEvent<?> edit = (ChartIfThenGroupUpdateEvent<?>) info;
                    group.addMaster(edit.getMaster());
                    edit.getProtections().forEach(group::addSlave);
                } else if (info instanceof ChartOCOGroupUpdateEvent) {
                    ((ChartOCOGroupUpdateEvent) info).getOrders().forEach(group::addMaster);
                }
                replace(info.getGroupKey(), group);
            }
        }

        @Override
        public void cancelOrderRequested(ChartOrderCancelEvent event) {
            // The whole group with that key is removed, not only the cancelled order.
            if (confirm("Cancel order " + event.getCanceledAction().getKey())) {
                replace(event.getGroup().getGroupKey(), null);
            }
        }

        @Override
        public void cancelPositionRequested(ChartPositionCancelEvent event) {
            // As for orders, the whole group holding the position is removed.
            if (confirm("Close position " + event.getCanceledAction().getKey())) {
                replace(event.getGroup().getGroupKey(), null);
            }
        }

        /**
         * Removes every group with an equal key and appends the new group at the end, or appends
         * nothing when group is null. The charts are updated even when no key matched.
         */
        private void replace(ChartGroupKey key, ChartTradeGroup group) {
            groups.removeIf(old -> old.getGroupKey().equals(key));
            if (group != null) {
                groups.add(group);
            }
            publish();
        }

        private void publish() {
            for (ChartTradingAgent agent : agents) {
                // Each agent is reset before it is given the list, per ChartTradingAgent's rule
                // for resetGroups.
                agent.resetGroups();
                // Each agent gets a fresh list, though the groups in it are shared with this book.
                agent.process(new ArrayList<>(groups));
            }
        }

        private static boolean confirm(String message) {
            // The null parent centres the dialog on the screen. Closing the dialog returns
            // CLOSED_OPTION, which counts as no.
            return JOptionPane.showConfirmDialog(null, message, "Trading", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
        }
    }

    /** The host's corporate events: a dividend and an earnings date on candles of the charts' history. */
    static class ExampleEventsApi implements EventsApi {
        /**
         * Start and end are ignored: the times are always the 144 newest five-minute bars up to
         * now, ANY session for forex and REGULAR otherwise.
         */
        @Override
        public CompletableFuture<List<HistoricCorporateEvent>> fetchCorporateEvents(String symbol, ZonedDateTime start,
                                                                                    ZonedDateTime end, boolean loadDividends, boolean loadEarnings) {
            List<HistoricCorporateEvent> events = new ArrayList<>();
            // 36 and 144 five-minute candles back, so that both fall on candles on any day of the week
            boolean forex = symbol.equals(SYMBOLS[0]);
            List<Long> times = times(CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(5, CandleType.MINUTE),
                forex ? CandleSession.ANY : CandleSession.REGULAR), forex, 144, false);
            if (loadDividends) {
                events.add(new DividendEvent(new BigDecimal("0.24"), utc(times.get(108)), "Dividend 0.24"));
            }
            if (loadEarnings) {
                events.add(new EarningEvent(new BigDecimal("1.52"), utc(times.get(0)), "Earnings 1.52 per share"));
            }
            // Already completed, so the result is ready as soon as it is returned.
            return CompletableFuture.completedFuture(events);
        }

        /**
         * Converts epoch milliseconds to a UTC date-time.
         */
        private static ZonedDateTime utc(long time) {
            return Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC);
        }
    }
}
