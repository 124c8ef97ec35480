/*
 * Fluent builder for TradingChartFactory. Each setter stores a value and returns the builder.
 * build fills an unset host specification, indicators factory and candle loader factory with
 * defaults. It then creates indicators from the feed and the indicator storages, using an empty
 * map when none are set, and creates one candle loader. The feed, chart specification and
 * instrument service are passed on as set, even when null. chartConfiguration is stored but not
 * read by build.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.DefaultCandleLoaderFactory;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.service.DefaultIndicatorsFactory;
import com.fenvetro.dxchartpro.indicator.service.IndicatorsFactory;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.fenvetro.dxchartpro.swing.SwingSpecification;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.IChartFactoryBuilder;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TradingChartFactoryBuilder implements IChartFactoryBuilder {
    private CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory;

    protected DXFeed feed;
    protected GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;
    protected HostSpecification hostSpecification;
    protected Map<String, IndicatorStorage> indicatorStorages;
    protected IndicatorsFactory indicatorsFactory;
    protected ChartInstrumentService chartInstrumentService;
    protected ChartConfiguration chartConfiguration;

    @Override
    public TradingChartFactoryBuilder setFeed(DXFeed feed) {
        this.feed = feed;
        return this;
    }

    @Override
    public TradingChartFactoryBuilder setChartSpecification(GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        this.chartSpecification = chartSpecification;
        return this;
    }

    @Override
    public TradingChartFactoryBuilder setHostSpecification(HostSpecification hostSpecification) {
        this.hostSpecification = hostSpecification;
        return this;
    }

    @Override
    public TradingChartFactoryBuilder setIndicatorStorages(Map<String, IndicatorStorage> indicatorStorages) {
        this.indicatorStorages = indicatorStorages;
        return this;
    }

    public TradingChartFactoryBuilder setIndicatorsFactory(IndicatorsFactory indicatorsFactory) {
        this.indicatorsFactory = indicatorsFactory;
        return this;
    }

    public TradingChartFactoryBuilder setCandleLoaderFactory(CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory) {
        this.candleLoaderFactory = candleLoaderFactory;
        return this;
    }

    public TradingChartFactoryBuilder setChartInstrumentService(ChartInstrumentService chartInstrumentService) {
        this.chartInstrumentService = chartInstrumentService;
        return this;
    }

    public TradingChartFactoryBuilder setChartConfiguration(ChartConfiguration chartConfiguration){
        this.chartConfiguration = chartConfiguration;
        return this;
    }

    /**
     * Returns the value when it is non-null; otherwise it calls the supplier. A null supplier
     * throws NullPointerException with message "supplier", and a supplier returning null throws
     * one with message "value".
     */
    protected static <T> T firstNonNull(@Nullable T value, @NotNull Supplier<? extends T> second) {
        return value != null ? value : Objects.requireNonNull(Objects.requireNonNull(second, "supplier").get(), "value");
    }

    @Override
    public TradingChartFactory build() {
        final HostSpecification hostSpecification = firstNonNull(this.hostSpecification, SwingSpecification::new);
        final IndicatorsFactory indicatorsFactory = firstNonNull(this.indicatorsFactory, DefaultIndicatorsFactory::new);
        final CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory =
                firstNonNull(this.candleLoaderFactory, DefaultCandleLoaderFactory::new);

        // Guava's firstNonNull replaces null storages with an immutable empty map.
        final Indicators indicators = indicatorsFactory.createIndicators(feed, MoreObjects.firstNonNull(indicatorStorages, Collections.emptyMap()));

        // Each build call creates new indicators and a new candle loader. A null instrument
        // service fails in the factory's constructor.
        return new TradingChartFactory(feed, chartSpecification, hostSpecification, indicators,
                candleLoaderFactory.createCandleLoader(), chartInstrumentService);
    }
}
