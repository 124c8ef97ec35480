/*
 * Builds and initializes an IndicatorsImpl for a feed and a set of named storages. It uses the
 * scheduler, candle loader factory and custom symbol resolvers set beforehand, or defaults where a
 * setter was not called or was given null. The setters only affect instances created after them,
 * as their values are read inside createIndicators.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.DefaultCandleLoaderFactory;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class DefaultIndicatorsFactory implements IndicatorsFactory {
    private Scheduler scheduler;
    private CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory;
    private Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers;

    @Override
    @NotNull
    public Indicators createIndicators(@NotNull DXFeed feed, @NotNull Map<String, IndicatorStorage> indicatorStorages) {
        IndicatorsImpl indicators = new IndicatorsImpl();
        indicators.setDxFeed(feed);
        // The storages are copied into a new map, so later changes to the caller's map do not
        // reach the indicators; the storage objects themselves are shared.
        indicators.setStorages(new HashMap<>(indicatorStorages));
        if (scheduler != null) {
            indicators.setListenerScheduler(scheduler);
        } else {
            // By default, listener callbacks run on the Swing event dispatch thread via
            // invokeLater.
            indicators.setListenerScheduler(Schedulers.from(SwingUtilities::invokeLater));
        }

        if (candleLoaderFactory != null) {
            indicators.setCandleLoaderFactory(candleLoaderFactory);
        } else {
            indicators.setCandleLoaderFactory(new DefaultCandleLoaderFactory());
        }

        if (customCandleSymbolResolvers != null) {
            indicators.setCustomCandleSymbolResolvers(customCandleSymbolResolvers);
        }

        // initialize runs last, after every collaborator is set.
        indicators.initialize();
        return indicators;
    }

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void setCandleLoaderFactory(CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory) {
        this.candleLoaderFactory = candleLoaderFactory;
    }

    public void setCustomCandleSymbolResolvers(Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers) {
        this.customCandleSymbolResolvers = customCandleSymbolResolvers;
    }
}
