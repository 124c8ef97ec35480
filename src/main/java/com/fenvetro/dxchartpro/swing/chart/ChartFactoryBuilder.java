package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.DefaultCandleLoaderFactory;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.service.DefaultIndicatorsFactory;
import com.fenvetro.dxchartpro.indicator.service.IndicatorsFactory;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.fenvetro.dxchartpro.swing.SwingSpecification;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a ChartFactory instance from the provided dependencies.
 */
public class ChartFactoryBuilder implements IChartFactoryBuilder {
    /**
     * Every setter stores its argument as given and returns this; nothing is validated until
     * build.
     */
    private DXFeed feed;
    private GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;
    private HostSpecification hostSpecification;
    private Map<String, IndicatorStorage> indicatorStorages;
    private IndicatorsFactory indicatorsFactory;
    private CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory;
    private ChartInstrumentService chartInstrumentService;

    /**
     * @param feed Data feed.
     * @return The factory itself for method chaining.
     */
    @Override
    public ChartFactoryBuilder setFeed(DXFeed feed) {
        this.feed = feed;
        return this;
    }

    /**
     * @param chartSpecification A chart specification is created from a description of what a particular chart should
     *                           look like (subgraphs, databoxes, etc.)
     * @return The factory itself for method chaining.
     */
    @Override
    public ChartFactoryBuilder setChartSpecification(
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification)
    {
        this.chartSpecification = chartSpecification;
        return this;
    }

    /**
     * @param hostSpecification Host specific behavior used by the chart.
     * @return The factory itself for method chaining.
     */
    @Override
    public ChartFactoryBuilder setHostSpecification(HostSpecification hostSpecification) {
        this.hostSpecification = hostSpecification;
        return this;
    }

    /**
     * @param indicatorStorages Indicator storages.
     * @return The factory itself for method chaining.
     * @see Indicators
     */
    @Override
    public ChartFactoryBuilder setIndicatorStorages(Map<String, IndicatorStorage> indicatorStorages) {
        this.indicatorStorages = indicatorStorages;
        return this;
    }

    public ChartFactoryBuilder setIndicatorsFactory(IndicatorsFactory indicatorsFactory) {
        this.indicatorsFactory = indicatorsFactory;
        return this;
    }

    public ChartFactoryBuilder setCandleLoaderFactory(CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory) {
        this.candleLoaderFactory = candleLoaderFactory;
        return this;
    }

    public ChartFactoryBuilder setChartInstrumentService(ChartInstrumentService chartInstrumentService) {
        this.chartInstrumentService = chartInstrumentService;
        return this;
    }

    /**
     * Returns the value when present, otherwise the supplier's result; a null supplier or a null
     * supplied value throws NullPointerException, so a default can never be null.
     */
    private static <T> T firstNonNull(@Nullable T value, @NotNull Supplier<? extends T> second) {
        return value != null ? value : Objects.requireNonNull(Objects.requireNonNull(second, "supplier").get(), "value");
    }

    /**
     * Creates a ChartFactory instance for the specified parameters.
     *
     * @return ChartFactory instance.
     */
    @Override
    public ChartFactory build() {
        // The instrument service is the only dependency with no default, so build fails fast with
        // IllegalStateException when it was never set.
        Preconditions.checkState(chartInstrumentService != null, "chartInstrumentService is not provided");

        // Unset optional dependencies fall back to defaults created fresh on each build call; the
        // builder's own fields stay null.
        HostSpecification hostSpecification =
            firstNonNull(this.hostSpecification, SwingSpecification::new);
        IndicatorsFactory indicatorsFactory =
            firstNonNull(this.indicatorsFactory, DefaultIndicatorsFactory::new);
        CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory =
            firstNonNull(this.candleLoaderFactory, DefaultCandleLoaderFactory::new);

        // The feed is passed on as set, even when null; missing storages become an empty map so
        // the indicators factory never receives null.
        Indicators indicators = indicatorsFactory.createIndicators(
            feed, MoreObjects.firstNonNull(indicatorStorages, Collections.emptyMap())
        );

        // A new candle loader is created per build, so two factories built from one builder do not
        // share a loader.
        return new ChartFactory(
            feed, chartSpecification, hostSpecification, indicators,
            candleLoaderFactory.createCandleLoader(), chartInstrumentService
        );
    }

}
