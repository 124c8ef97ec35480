/*
 * Builds and initializes an IndicatorsImpl for a feed and a map of indicator storages. Each
 * optional dependency comes from its setter or, if unset, from a default. Setters affect only
 * later createIndicators calls.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.DefaultCandleLoaderFactory;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class DefaultIndicatorsFactory implements IndicatorsFactory {

    /**
     * These stay null unless set. A null scheduler or loader factory selects the default at
     * creation time; null resolvers are simply not passed on.
     */
    private Scheduler scheduler;
    private CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory;
    private Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers;

    @Override
    public @NotNull Indicators createIndicators( @NotNull DXFeed feed, @NotNull Map<String, IndicatorStorage> indicatorStorages ) {
        IndicatorsImpl indicators = new IndicatorsImpl();

        indicators.setDxFeed( feed );
        // The storage map is copied, so later changes to the caller's map do not reach the created
        // object.
        indicators.setStorages( new HashMap<>( indicatorStorages ) );
        if ( scheduler != null ) {
            indicators.setListenerScheduler( scheduler );
        } else {
            // The default listener scheduler runs each task through SwingUtilities.invokeLater,
            // which means on the Swing event dispatch thread.
            indicators.setListenerScheduler( Schedulers.from( SwingUtilities::invokeLater ) );
        }
        if ( candleLoaderFactory != null ) {
            indicators.setCandleLoaderFactory( candleLoaderFactory );
        } else {
            indicators.setCandleLoaderFactory( (CandleLoaderFactory) new DefaultCandleLoaderFactory() );
        }
        if ( customCandleSymbolResolvers != null ) {
            indicators.setCustomCandleSymbolResolvers( customCandleSymbolResolvers );
        }
        // Runs after every setter, so initialization sees the full configuration.
        indicators.initialize();
        return indicators;
    }

    /**
     * By default listener scheduler is Schedulers.from( SwingUtilities::invokeLater ).
     * It can be replaced to provide custom scheduler.
     */
    public void setScheduler( Scheduler scheduler ) {
        this.scheduler = scheduler;
    }

    public void setCandleLoaderFactory( CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory ) {
        this.candleLoaderFactory = candleLoaderFactory;
    }

    public void setCustomCandleSymbolResolvers( Map<String, CustomCandleSymbolResolver> customCandleSymbolResolvers ) {
        this.customCandleSymbolResolvers = customCandleSymbolResolvers;
    }

}
