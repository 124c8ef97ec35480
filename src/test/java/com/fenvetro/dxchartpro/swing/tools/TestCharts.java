/*
 * Builds chart controllers for Swing tests and publishes candles to the feed they read. The chart
 * factory is built once, under the class lock, with the default feed instance, two study storages
 * and instrument profiles read from a resource. Each later create call reuses that factory and
 * makes a new chart on the event thread. publishCandles writes synthetic candles to the same
 * default feed instance, so charts made here can receive them.
 */
package com.fenvetro.dxchartpro.swing.tools;

import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.dxchartpro.configuration.api.ApplicationConfigurationApi;
import com.fenvetro.dxchartpro.indicator.dxstudies.DxStudies;
import com.fenvetro.dxchartpro.indicator.service.ChartBuiltinIndicators;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentFactory;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentServiceBuilder;
import com.fenvetro.dxchartpro.instrument.InstrumentProfileUtils;
import com.fenvetro.dxchartpro.instrument.StaticInstrumentProfileProvider;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilder;
import com.fenvetro.dxchartpro.swing.chart.DxChartSpecification;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/** A chart of IBM on the feed stand-in with the built-in study storages, made on the event thread. */
public final class TestCharts {
    /**
     * Set by the first create call and shared by every chart made after it; the synchronized
     * create guards the null check and the build.
     */
    private static ChartFactory factory;

    private TestCharts() {}

    public static synchronized ChartController create() throws Exception {
        // Installed on every call, before the factory build below reads the specification back
        // from HostSpecificationReference.
        TestHostSpecification.install();
        if (factory == null) {
            // The theme is updated only once, together with the first factory build.
            ThemeLookAndFeel.update();
            // no blacklisted studies
            ApplicationConfigurationApi.setApplicationConfigurationReader(new StringReader("{}"));
            factory = new ChartFactoryBuilder()
                .setFeed(DXFeed.getInstance())
                .setChartSpecification(new DxChartSpecification())
                .setHostSpecification(HostSpecificationReference.getSpecification())
                .setIndicatorStorages(Map.of("studies", DxStudies.getStudiesIndicatorStorage(),
                    "builtin", ChartBuiltinIndicators.getIndicatorStorage()))
                .setChartInstrumentService(new DefaultChartInstrumentServiceBuilder()
                    .setInstrumentProfileProvider(new StaticInstrumentProfileProvider(InstrumentProfileUtils
                        .loadInstrumentProfiles(TestCharts.class.getResource("/com/fenvetro/dxchartpro/instrument/profiles.txt"))))
                    .setChartInstrumentFactory(new DefaultChartInstrumentFactory(profile -> Set.of(CandlePrice.LAST)))
                    .build())
                .build();
        }
        ChartController[] chart = new ChartController[1];
        SwingUtilities.invokeAndWait(() -> {
            // Each chart gets a fresh configuration with an empty shortcut map, so charts do not
            // share shortcut state.
            ChartConfiguration configuration = new ChartConfiguration();
            configuration.setShortcuts(new HashMap<>());
            chart[0] = (ChartController) factory.createChart(configuration);
            chart[0].setSymbol("IBM");
        });
        return chart[0];
    }

    /** Publishes 60 five-minute candles of the candle symbol (such as IBM{=5m,session=regular}) ending now. */
    public static void publishCandles(String symbol) {
        long step = 5 * 60_000;
        // Rounds the current time down to a five-minute boundary: step is 300000 ms, so 10:07:42
        // becomes 10:05:00.
        long last = System.currentTimeMillis() / step * step;
        for (int i = 0; i < 60; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(CandleSymbol.valueOf(symbol));
            // Candle i sits (59 - i) steps back, so i = 0 is 295 minutes before the last boundary
            // and i = 59 falls on it.
            candle.setTime(last - (59 - i) * step);
            // The index is the time shifted into the upper 32 bits, with the low 32 bits left
            // zero.
            candle.setIndex(candle.getTime() << 32);
            // Prices repeat every 10 candles: the open runs from 100 to 109, the close is 2 above
            // it, the high 4 above it and the low 2 below it.
            candle.setOpen(100 + i % 10);
            candle.setClose(102 + i % 10);
            candle.setHigh(104 + i % 10);
            candle.setLow(98 + i % 10);
            candle.setVolume(1000);
            DXFeed.getInstance().publish(candle);
        }
    }
}
