/*
 * Routes drawing and price-range queries for an OHLC plot group to one of fifteen chart-style
 * painters, picking the painter on each call from the representation stored in an OhlcSettings.
 * The painters are handed to the OhlcPainter superclass at construction and read back through its
 * getters, and this class keeps no state of its own. Both paint and getMinMaxAt read
 * settings.getOhlcRepresentation() and pass the settings model for that same style, so a painter
 * always gets its own settings type. Nine styles are drawn only when a BooleanUtils flag allows
 * them, while range queries are answered for every handled style.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.OhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BaselineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HistogramSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HollowSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TrendSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.util.BooleanUtils;

/**
 * The painter is chosen anew on every call, so changing the representation in OhlcSettings takes
 * effect on the next paint without rebuilding this object.
 */
public class DefaultOhlcPainter extends OhlcPainter {
	/**
	 * Takes one painter per representation in a fixed order and forwards them to OhlcPainter in
	 * that same order; a caller passing two of them in the wrong order gets a compile error, since
	 * each parameter carries its own settings model type.
	 */
	public DefaultOhlcPainter(PlotPainter<Ohlc, AreaSettingsModel> areaPainter,
		PlotPainter<Ohlc, BarSettingsModel> barPainter,
		PlotPainter<Ohlc, CandleSettingsModel> candlePainter,
		PlotPainter<Ohlc, LineSettingsModel> linePainter,
		PlotPainter<Ohlc, HlcBarSettingsModel> hlcBarPainter,
		PlotPainter<Ohlc, HeikinAshiSettingsModel> heikinAshiPainter,
		PlotPainter<Ohlc, RangeBarSettingsModel> rangeBarPainter,
		PlotPainter<Ohlc, RenkoSettingsModel> renkoPainter,
		PlotPainter<Ohlc, TickSettingsModel> tickPainter,
		PlotPainter<Ohlc, EquivolumeSettingsModel> equivolumePainter,
		PlotPainter<Ohlc, HollowSettingsModel> hollowPainter,
		PlotPainter<Ohlc, BaselineSettingsModel> baselinePainter,
		PlotPainter<Ohlc, TrendSettingsModel> trendPainter,
		PlotPainter<Ohlc, ScatterSettingsModel> scatterPainter,
		PlotPainter<Ohlc, HistogramSettingsModel> histogramPainter
	) {
		super(areaPainter, barPainter, candlePainter, linePainter, hlcBarPainter, heikinAshiPainter, rangeBarPainter,
			renkoPainter, tickPainter, equivolumePainter, hollowPainter, baselinePainter, trendPainter, scatterPainter,
			histogramPainter);
	}

	/**
	 * Draws plotValues with the painter for the current representation, passing the canvas, both
	 * axis converters and the reference price provider unchanged; only the settings argument
	 * differs per case. For example, with CANDLE the candle painter receives getCandleSettings(),
	 * and with HLC_BAR the HLC bar painter receives getHLCBarSettings().
	 */
	@Override
	public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeAxisConverter,
		PriceAxisConverter priceAxisConverter, OhlcSettings settings,
		ReferencePriceProvider referencePriceProvider) {
		// Read once so the switch and the error message refer to the same value; a null
		// representation, as left by the no-argument OhlcSettings constructor, makes the switch
		// throw NullPointerException before any case runs.
		OhlcRepresentation ohlcRepresentation = settings.getOhlcRepresentation();
		switch (ohlcRepresentation) {
		case AREA -> getAreaPainter().paint(g, plotValues, timeAxisConverter,
			priceAxisConverter, settings.getAreaSettings(), referencePriceProvider);
		case BAR -> getBarPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
			settings.getBarSettings(), referencePriceProvider);
		case CANDLE -> getCandlePainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
			settings.getCandleSettings(), referencePriceProvider);
		// Gated style: when the BooleanUtils flag is false, nothing is drawn and the method
		// returns normally, so the plot stays empty rather than falling back to another style.
		case EQUIVOLUME -> {
			if (BooleanUtils.isShowEquivolumeChartType()) {
				getEquivolumePainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getEquivolumeSettings(), referencePriceProvider);
			}
		}
		case HEIKIN_ASHI -> getHeikinAshiPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
			settings.getHeikinAshiSettings(), referencePriceProvider);
		case HLC_BAR -> getHlcBarPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
			settings.getHLCBarSettings(), referencePriceProvider);
		case LINE -> getLinePainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
			settings.getLineSettings(), referencePriceProvider);
		// Same gating as EQUIVOLUME, here controlled by isShowRangeBarChartType; each following
		// case through HISTOGRAM checks its own flag in the same way.
		case RANGE_BAR -> {
			if (BooleanUtils.isShowRangeBarChartType()) {
				getRangeBarPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getRangeBarSettings(), referencePriceProvider);
			}
			return;
		}
		case RENKO -> {
			if (BooleanUtils.isShowRenkoChartType()) {
				getRenkoPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getRenkoSettings(), referencePriceProvider);
			}
			return;
		}
		case TICK -> {
			if (BooleanUtils.isShowTickChartType()) {
				getTickPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getTickSettings(), referencePriceProvider);
			}
			return;
		}
		case HOLLOW -> {
			if (BooleanUtils.isShowHollowChartType()) {
				getHollowPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getHollowSettings(), referencePriceProvider);
			}
			return;
		}
		case BASELINE -> {
			if (BooleanUtils.isShowBaselineChartType()) {
				getBaselinePainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getBaselineSettings(), referencePriceProvider);
			}
			return;
		}
		case TREND -> {
			if (BooleanUtils.isShowTrendChartType()) {
				getTrendPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getTrendSettings(), referencePriceProvider);
			}
			return;
		}
		case SCATTER -> {
			if (BooleanUtils.isShowScatterChartType()) {
				getScatterPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getScatterSettings(), referencePriceProvider);
			}
			return;
		}
		case HISTOGRAM -> {
			if (BooleanUtils.isShowHistogramChartType()) {
				getHistogramPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
					settings.getHistogramSettings(), referencePriceProvider);
			}
			return;
		}
		// Reached for an OhlcRepresentation constant that has no case above, so adding a constant
		// without a branch here makes painting throw instead of silently drawing nothing.
		default -> throw new IllegalArgumentException("Unknown ohlc representation: " + ohlcRepresentation);
		}
	}

	/**
	 * Returns the price range that the current style's painter reports for the value at index,
	 * using the same settings model that paint would pass. Unlike paint, no BooleanUtils flag is
	 * checked, so a style hidden from drawing still reports its range.
	 */
	@Override
	public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int index,
		OhlcSettings settings) {
		OhlcRepresentation ohlcRepresentation = settings.getOhlcRepresentation();
		switch (ohlcRepresentation) {
		case AREA -> {
			return getAreaPainter().getMinMaxAt(plotValues, index, settings.getAreaSettings());
		}
		case BAR -> {
			return getBarPainter().getMinMaxAt(plotValues, index, settings.getBarSettings());
		}
		case CANDLE -> {
			return getCandlePainter().getMinMaxAt(plotValues, index, settings.getCandleSettings());
		}
		case EQUIVOLUME -> {
			return getEquivolumePainter().getMinMaxAt(plotValues, index, settings.getEquivolumeSettings());
		}
		case HEIKIN_ASHI -> {
			return getHeikinAshiPainter().getMinMaxAt(plotValues, index, settings.getHeikinAshiSettings());
		}
		case HLC_BAR -> {
			return getHlcBarPainter().getMinMaxAt(plotValues, index, settings.getHLCBarSettings());
		}
		case LINE -> {
			return getLinePainter().getMinMaxAt(plotValues, index, settings.getLineSettings());
		}
		case RANGE_BAR -> {
			return getRangeBarPainter().getMinMaxAt(plotValues, index, settings.getRangeBarSettings());
		}
		case RENKO -> {
			return getRenkoPainter().getMinMaxAt(plotValues, index, settings.getRenkoSettings());
		}
		case TICK -> {
			return getTickPainter().getMinMaxAt(plotValues, index, settings.getTickSettings());
		}
		case HOLLOW -> {
			return getHollowPainter().getMinMaxAt(plotValues, index, settings.getHollowSettings());
		}
		case BASELINE -> {
			return getBaselinePainter().getMinMaxAt(plotValues, index, settings.getBaselineSettings());
		}
		case TREND -> {
			return getTrendPainter().getMinMaxAt(plotValues, index, settings.getTrendSettings());
		}
		case SCATTER -> {
			return getScatterPainter().getMinMaxAt(plotValues, index, settings.getScatterSettings());
		}
		case HISTOGRAM -> {
			return getHistogramPainter().getMinMaxAt(plotValues, index, settings.getHistogramSettings());
		}
		// Fails the same way as in paint for a constant without a case, and a null representation
		// throws NullPointerException at the switch, so both methods reject the same values.
		default -> throw new IllegalArgumentException("Unknown ohlc representation: " + ohlcRepresentation);
		}
	}
}
