/*
 * Chart factory whose createChart always builds a TradingChartController, so each chart it returns
 * carries trading support. The constructor passes every argument straight to ChartFactory, and
 * each new chart is logged at info level through its toString.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.fenvetro.dxchartpro.dxfeed.CandleLoader;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.ChartFactory;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradingChartFactory extends ChartFactory {

    private static final Logger log = LoggerFactory.getLogger(TradingChartFactory.class);

    protected TradingChartFactory(DXFeed feed,
                                  GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
                                  HostSpecification hostSpecification,
                                  @Nullable Indicators indicators,
                                  @NotNull @NonNull CandleLoader<CandleSymbol, Candle> candleLoader,
                                  @NotNull @NonNull ChartInstrumentService chartInstrumentService) {
        // The raw cast drops the wildcard type so that the base constructor accepts the
        // specification.
        super(feed, (GuiChartSpecification) chartSpecification, hostSpecification, indicators, candleLoader,
                chartInstrumentService);
    }

    @Override
    public TradingChart createChart(ChartConfiguration chartConfiguration, Integer visualGroup) {
        TradingChart chart = new TradingChartController(this, chartConfiguration, visualGroup);
        log.info("Instantiated chart #{}", chart);
        return chart;
    }
}
