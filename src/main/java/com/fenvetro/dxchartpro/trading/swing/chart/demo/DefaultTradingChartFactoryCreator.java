/*
 * Builds a trading chart factory for the demo whose charts can be seeded with sample trade groups.
 * build fills missing collaborators with defaults and returns an anonymous TradingChartFactory.
 * Each createChart call then checks the specification field, and when it is a
 * ChartTradingListener, it creates a trading agent bound to that listener and feeds it the groups
 * from createGroups.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingAgent;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingListener;
import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.DefaultCandleLoaderFactory;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.service.DefaultIndicatorsFactory;
import com.fenvetro.dxchartpro.indicator.service.IndicatorsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.fenvetro.dxchartpro.swing.SwingSpecification;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChart;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartFactory;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartFactoryBuilder;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class DefaultTradingChartFactoryCreator extends TradingChartFactoryBuilder {

  /**
   * Charts read this at creation time, not when build runs, so a value set after build still
   * applies to charts created later.
   */
  private GuiChartSpecification specification;

  /**
   * Builds a TradingChartFactory. Charts it creates get the demo trade groups
   * when the specification is a {@link ChartTradingListener}.
   * @return a new TradingChartFactory instance
   */
  @Override
  public TradingChartFactory build() {
    // The host specification and the indicators factory fall back to new default instances when
    // the builder fields are unset.
    HostSpecification hostSpecification = firstNonNull(this.hostSpecification, SwingSpecification::new);
    IndicatorsFactory indicatorsFactory = firstNonNull(this.indicatorsFactory, DefaultIndicatorsFactory::new);
    // The candle loader factory is always the default one; no builder field is consulted for it.
    CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory = new DefaultCandleLoaderFactory();
    // Guava's firstNonNull substitutes an empty map when no indicator storages were given.
    Indicators indicators = indicatorsFactory.createIndicators(
            feed,
            MoreObjects.firstNonNull(indicatorStorages, Collections.emptyMap()));

    return new TradingChartFactory(feed, chartSpecification, hostSpecification, indicators, candleLoaderFactory.createCandleLoader(), chartInstrumentService) {
      @Override
      public TradingChart createChart(ChartConfiguration chartConfiguration) {
        // The cast relies on the parent factory producing a TradingChart for this configuration.
        TradingChart chart = (TradingChart) super.createChart(chartConfiguration);
        if (specification instanceof ChartTradingListener) {
          ChartTradingAgent tradingAgent = chart.createTradingAgent((ChartTradingListener) specification);
          // A fresh group collection is built for each chart, so each chart consumes new chain ids
          // from ChartTestObjects.
          tradingAgent.process(createGroups());
        }
        return chart;
      }
    };
  }

  /**
   * Create some groups of {@link ChartTradeGroup} elements to add them as default ones
   * @return The created collection of groups
   */
  private static Collection<ChartTradeGroup> createGroups()
  {
    // Eight groups on one symbol: a single stop order, a short position with a bracket, and two
    // identical runs of three bracketed orders under position codes 3 to 5 and 6 to 8.
    Collection<ChartTradeGroup> groups = new ArrayList<>();
    String symbol = "AUD/CAD";
    groups.add(ChartTestObjects.createSingleOrderGroup(symbol, "1", 0.9830, 10.0));
    groups.add(ChartTestObjects.createPositionGroup(symbol, "2", 0.98350, -10.0));

    groups.add(ChartTestObjects.createOrderGroup(symbol, "3", 0.97880, true, -10.0));
    groups.add(ChartTestObjects.createOrderGroup(symbol, "4", 0.98000, false, 10.0));
    groups.add(ChartTestObjects.createOrderGroup(symbol, "5", 0.98600, true, 10.0));

    groups.add(ChartTestObjects.createOrderGroup(symbol, "6", 0.97880, true, -10.0));
    groups.add(ChartTestObjects.createOrderGroup(symbol, "7", 0.98000, false, 10.0));
    groups.add(ChartTestObjects.createOrderGroup(symbol, "8", 0.98600, true, 10.0));
    return groups;
  }

  public void setSpecification(GuiChartSpecification specification) {
    this.specification = specification;
  }

}
