/*
 * Holds the backend services each chart needs: the feed, instrument service, indicators, candle
 * loader and GUI specification. Its createChart methods build a ChartController around this
 * factory, which then reaches those services through the accessors. Constructing a factory also
 * installs its host specification as the process-wide one held by HostSpecificationReference, so
 * the most recently built factory decides that shared setting.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.dxfeed.CandleLoader;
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
 * Per-chart backend factory. Setup regardless of UI raised.
 * Requires {@link HostSpecification HSpec} setup for underlying library components.
 */
public class ChartFactory {

	private static final Logger log = LoggerFactory.getLogger(ChartFactory.class);

	private final DXFeed feed;

	private final ChartInstrumentService chartInstrumentService;

	private final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;

	/**
	 * May be null, since the constructor accepts a nullable value; getIndicators then returns
	 * null.
	 */
	protected final Indicators indicators;

	@NotNull
	private final CandleLoader<CandleSymbol, Candle> candleLoader;

	/**
	 * Lombok's NonNull makes the constructor throw a NullPointerException right away if the candle
	 * loader or instrument service is null.
	 */
	protected ChartFactory(final DXFeed feed,
		final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
		final HostSpecification hostSpecification,
		@Nullable final Indicators indicators,
		@NonNull @NotNull final CandleLoader<CandleSymbol, Candle> candleLoader,
		@NonNull @NotNull final ChartInstrumentService chartInstrumentService) {

		this.feed = feed;
		this.chartSpecification = chartSpecification;
		this.indicators = indicators;
		this.candleLoader = candleLoader;
		this.chartInstrumentService = chartInstrumentService;

		// The comparison is by reference, so the shared specification is replaced only when this
		// object is a different instance from the one already installed.
		if (hostSpecification != HostSpecificationReference.getSpecification()) {
			HostSpecificationReference.setSpecification(hostSpecification);
		}
	}

	/**
	 * Builds a chart with no visual group, so its getVisualGroupIndex is expected to report null.
	 */
	public Chart createChart(ChartConfiguration chartSettings) {
		return createChart(chartSettings, null);
	}

	public Chart createChart(ChartConfiguration chartSettings, Integer visualGroup) {
		// The controller gets the factory itself, not the single services, so it can read any of
		// them through the accessors below.
		Chart chart = new ChartController(this, chartSettings, visualGroup);
		log.info("Instantiated chart #{}", chart);
		return chart;
	}

	/*===============================================*
		                main accessors
	 *===============================================*/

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

	@NotNull CandleLoader<CandleSymbol, Candle> getCandleLoader() {
		return candleLoader;
	}
}
