/*
 * Chooses how a series of OHLC bars is drawn. paint and getMinMaxAt read the representation from
 * OhlcSettings and forward to whichever of the ten injected sub-painters handles it, passing that
 * painter the matching settings sub-model. The painters are kept by the OhlcPainter base and read
 * back through its getters. For equivolume, range bar, renko and tick, paint also checks a global
 * switch in BooleanUtils, which getMinMaxAt does not check. A representation with no case here
 * ends in IllegalArgumentException.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.OhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.util.BooleanUtils;

public class DefaultOhlcPainter extends OhlcPainter {

    /**
     * Each painter is typed to its own settings model, so paint can hand it that representation's
     * settings sub-model without casts. All ten are passed to the base constructor in the same
     * order they are received.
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
                              PlotPainter<Ohlc, EquivolumeSettingsModel> equivolumePainter) {
        super(areaPainter, barPainter, candlePainter, linePainter, hlcBarPainter, heikinAshiPainter,
                rangeBarPainter, renkoPainter, tickPainter, equivolumePainter);
    }

    /**
     * Every handled case returns right after delegating, so reaching the end of the switch means
     * nothing was painted and the method throws. The sub-painter gets the value list, both axis
     * converters and the reference price provider unchanged; only the settings argument differs
     * from case to case.
     */
    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter, OhlcSettings settings, ReferencePriceProvider referencePriceProvider) {
        OhlcRepresentation ohlcRepresentation = settings.getOhlcRepresentation();
        // A null representation makes this switch throw a NullPointerException before any case
        // runs.
        switch (ohlcRepresentation) {
            case AREA:
                getAreaPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                        settings.getAreaSettings(), referencePriceProvider);
                return;
            case BAR:
                getBarPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                        settings.getBarSettings(), referencePriceProvider);
                return;
            case CANDLE:
                getCandlePainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                        settings.getCandleSettings(), referencePriceProvider);
                return;
            case EQUIVOLUME:
                // With the equivolume switch off, this case returns without drawing and without
                // throwing.
                if (BooleanUtils.showEquivolumeChartType) {
                    getEquivolumePainter()
                            .paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                                    settings.getEquivolumeSettings(), referencePriceProvider);
                }
                return;
            case HEIKIN_ASHI:
                getHeikinAshiPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter, settings.getHeikinAshiSettings(),
                        referencePriceProvider);
                return;
            case HLC_BAR:
                getHlcBarPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter, settings.getHLCBarSettings(),
                        referencePriceProvider);
                return;
            case LINE:
                getLinePainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                        settings.getLineSettings(), referencePriceProvider);
                return;
            case RANGE_BAR:
                // Range bar, renko and tick return only when their switch is on; otherwise control
                // falls through to the next case. A disabled range bar is therefore drawn by the
                // renko painter with renko settings if that switch is on, else by the tick
                // painter, and with all three off the method throws.
                if (BooleanUtils.showRangeBarChartType) {
                    getRangeBarPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                            settings.getRangeBarSettings(), referencePriceProvider);
                    return;
                }
            case RENKO:
                // A disabled renko falls through to tick in the same way.
                if (BooleanUtils.showRenkoChartType) {
                    getRenkoPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                            settings.getRenkoSettings(), referencePriceProvider);
                    return;
                }
            case TICK:
                // A disabled tick, being the last case, leaves the switch and reaches the throw
                // below.
                if (BooleanUtils.showTickChartType) {
                    getTickPainter().paint(g, plotValues, timeAxisConverter, priceAxisConverter,
                            settings.getTickSettings(), referencePriceProvider);
                    return;
                }
        }
        // Reached by any representation without a case here, and by a disabled range bar, renko or
        // tick when no enabled case follows it.
        throw new IllegalArgumentException("Unknown ohlc representation: " + ohlcRepresentation);
    }

    /**
     * Returns the range from the painter that matches the representation, ignoring the
     * BooleanUtils switches. A disabled range bar thus still reports the range bar painter's
     * values, even when paint drew it with another painter or threw.
     */
    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, OhlcSettings settings) {
        OhlcRepresentation ohlcRepresentation = settings.getOhlcRepresentation();
        switch (ohlcRepresentation) {
            case AREA:
                return getAreaPainter().getMinMaxAt(plotValues, i, settings.getAreaSettings());
            case BAR:
                return getBarPainter().getMinMaxAt(plotValues, i, settings.getBarSettings());
            case CANDLE:
                return getCandlePainter().getMinMaxAt(plotValues, i, settings.getCandleSettings());
            case EQUIVOLUME:
                return getEquivolumePainter().getMinMaxAt(plotValues, i, settings.getEquivolumeSettings());
            case HEIKIN_ASHI:
                return getHeikinAshiPainter().getMinMaxAt(plotValues, i, settings.getHeikinAshiSettings());
            case HLC_BAR:
                return getHlcBarPainter().getMinMaxAt(plotValues, i, settings.getHLCBarSettings());
            case LINE:
                return getLinePainter().getMinMaxAt(plotValues, i, settings.getLineSettings());
            case RANGE_BAR:
                return getRangeBarPainter().getMinMaxAt(plotValues, i, settings.getRangeBarSettings());
            case RENKO:
                return getRenkoPainter().getMinMaxAt(plotValues, i, settings.getRenkoSettings());
            case TICK:
                return getTickPainter().getMinMaxAt(plotValues, i, settings.getTickSettings());
        }
        // Only a representation without a case reaches this, since every case above returns.
        throw new IllegalArgumentException("Unknown ohlc representation: " + ohlcRepresentation);
    }
}
