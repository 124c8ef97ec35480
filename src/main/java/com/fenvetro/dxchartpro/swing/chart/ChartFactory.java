/*
 * Holds the feed, GUI chart specification, optional indicators, candle loader and instrument
 * service that each ChartController reads back through the getters. Construction has process-wide
 * effects: it installs the given host specification globally when it differs and calls
 * setupQDLogging. createChart passes the factory itself to every new ChartController, so all
 * charts built by one factory share these dependencies.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.dxfeed.CandleLoader;
import com.fenvetro.dxchartpro.dxfeed.logging.QDLoggingManager;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top-level chart factory that provides all necessary information to create a new chart.
 */
public class ChartFactory {
    private static final Logger log = LoggerFactory.getLogger(ChartFactory.class);

    private final DXFeed feed;
    private final ChartInstrumentService chartInstrumentService;
    private final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;
    protected final Indicators indicators;
    @NotNull
    private final CandleLoader<CandleSymbol, Candle> candleLoader;
    /**
     * Static, so one logging manager is shared by all factories, and every construction calls
     * setupQDLogging on it again.
     */
    private static QDLoggingManager qdLoggingManager = QDLoggingManager.getInstance();

    protected ChartFactory(DXFeed feed,
                           GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
                           HostSpecification hostSpecification,
                           @Nullable Indicators indicators,
                           @NotNull @NonNull CandleLoader<CandleSymbol, Candle> candleLoader,
                           @NotNull @NonNull ChartInstrumentService chartInstrumentService) {
        this.feed = feed;
        this.chartSpecification = chartSpecification;
        this.indicators = indicators;
        this.candleLoader = candleLoader;
        this.chartInstrumentService = chartInstrumentService;

        // The comparison is by reference, so an equal but distinct instance still replaces the
        // global specification.
        if (hostSpecification != HostSpecificationReference.getSpecification()) {
            HostSpecificationReference.setSpecification(hostSpecification);
        }
        qdLoggingManager.setupQDLogging();
    }

    public Chart createChart(ChartConfiguration chartConfiguration) {
        // Delegates with a null visual group index.
        return createChart(chartConfiguration, null);
    }

    public Chart createChart(ChartConfiguration chartConfiguration, Integer visualGroupIndex) {
        // Each call creates a new controller that pulls its dependencies from this factory.
        Chart chart = new ChartController(this, chartConfiguration, visualGroupIndex);
        log.info("Instantiated chart #{}", chart);
        return chart;
    }

    DXFeed getFeed() {
        return feed;
    }

    public Indicators getIndicators() {
        return indicators;
    }

    public GuiChartSpecification<? extends ChartControlsContainer> getChartSpecification() {
        return chartSpecification;
    }

    ChartInstrumentService getChartInstrumentService() {
        return chartInstrumentService;
    }

    /**
     * @return candle loader used by the charts
     */
    @NotNull
    CandleLoader<CandleSymbol, Candle> getCandleLoader() {
        return candleLoader;
    }
}
