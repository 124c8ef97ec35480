/*
 * For each call, picks one of six painters by the settings' current OHLC representation and
 * forwards the work to it, together with the matching settings model from OhlcSettings. The
 * painters are passed once to the OhlcPainter base and read back through its getters, so a change
 * of representation needs only a settings change, not a new painter. paint, getMaxAt and getMinAt
 * each map representation to painter and settings in the same way, and all three must be updated
 * together when a representation is added.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.OhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * Default {@link OhlcPainter}
 */
public class DefaultOhlcPainter extends OhlcPainter {

    /**
     * Takes one painter per representation, each typed on Ohlc and its own settings model, and
     * hands them to the base unchanged.
     */
    public DefaultOhlcPainter(PlotPainter<Ohlc, AreaSettingsModel> areaPainter,
        PlotPainter<Ohlc, BarSettingsModel> barPainter,
        PlotPainter<Ohlc, CandleSettingsModel> candlePainter,
        PlotPainter<Ohlc, LineSettingsModel> linePainter,
        PlotPainter<Ohlc, HlcBarSettingsModel> hlcBarPainter,
        PlotPainter<Ohlc, HeikinAshiSettingsModel> heikinAshiPainter)
    {
        super(areaPainter, barPainter, candlePainter, linePainter, hlcBarPainter, heikinAshiPainter);
    }

    /**
     * Hands the whole draw to one painter and returns right after; this class draws nothing
     * itself.
     */
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, OhlcSettings settings, ReferencePriceProvider referencePriceProvider) {
        OhlcRepresentation ohlcRepresentation = settings.getOhlcRepresentation();
        // A null representation makes the switch throw NullPointerException before any case is
        // tested.
        switch (ohlcRepresentation) {
            case AREA:
                getAreaPainter().paint(
                    g, plotValues, timeAxisConverter, priceAxisConverter, settings.getAreaSettings(),
                    referencePriceProvider);
                return;
            case BAR:
                getBarPainter().paint(
                    g, plotValues, timeAxisConverter, priceAxisConverter, settings.getBarSettings(),
                    referencePriceProvider);
                return;
            case CANDLE:
                getCandlePainter().paint(
                    g, plotValues, timeAxisConverter, priceAxisConverter, settings.getCandleSettings(),
                    referencePriceProvider);
                return;
            case HEIKIN_ASHI:
                getHeikinAshiPainter().paint(
                    g, plotValues, timeAxisConverter, priceAxisConverter, settings.getHeikinAshiSettings(),
                    referencePriceProvider);
                return;
            // The HLC bar model comes from getHLCBarSettings, whose capital letters differ from
            // the other getters.
            case HLC_BAR:
                getHlcBarPainter().paint(
                    g, plotValues, timeAxisConverter, priceAxisConverter, settings.getHLCBarSettings(),
                    referencePriceProvider);
                return;
            case LINE:
                getLinePainter().paint(
                    g, plotValues, timeAxisConverter, priceAxisConverter, settings.getLineSettings(),
                    referencePriceProvider);
                return;
            // Reached for an enum value that has no case here, so it fails with an exception
            // instead of drawing nothing.
            default:
                throw new IllegalArgumentException("Unknown ohlc representation: " + ohlcRepresentation);
        }
    }

    /**
     * Returns the chosen painter's upper price for the element at index, so axis scaling follows
     * the representation currently shown.
     */
    public double getMaxAt(ValueList<? extends Ohlc> plotValues, int index, OhlcSettings settings) {
        OhlcRepresentation ohlcRepresentation = settings.getOhlcRepresentation();
        switch (ohlcRepresentation) {
            case AREA:
                return getAreaPainter().getMaxAt(plotValues, index, settings.getAreaSettings());
            case BAR:
                return getBarPainter().getMaxAt(plotValues, index, settings.getBarSettings());
            case CANDLE:
                return getCandlePainter().getMaxAt(plotValues, index, settings.getCandleSettings());
            case HEIKIN_ASHI:
                return getHeikinAshiPainter().getMaxAt(plotValues, index, settings.getHeikinAshiSettings());
            case HLC_BAR:
                return getHlcBarPainter().getMaxAt(plotValues, index, settings.getHLCBarSettings());
            case LINE:
                return getLinePainter().getMaxAt(plotValues, index, settings.getLineSettings());
            // Same failure as in paint for a representation that has no case.
            default:
                throw new IllegalArgumentException("Unknown ohlc representation: " + ohlcRepresentation);
        }
    }

    /**
     * Mirrors getMaxAt for the lower bound. Both must pick the same painter for a representation,
     * or the axis range would combine two different drawings.
     */
    public double getMinAt(ValueList<? extends Ohlc> plotValues, int index, OhlcSettings settings) {
        OhlcRepresentation ohlcRepresentation = settings.getOhlcRepresentation();
        switch (ohlcRepresentation) {
            case AREA:
                return getAreaPainter().getMinAt(plotValues, index, settings.getAreaSettings());
            case BAR:
                return getBarPainter().getMinAt(plotValues, index, settings.getBarSettings());
            case CANDLE:
                return getCandlePainter().getMinAt(plotValues, index, settings.getCandleSettings());
            case HEIKIN_ASHI:
                return getHeikinAshiPainter().getMinAt(plotValues, index, settings.getHeikinAshiSettings());
            case HLC_BAR:
                return getHlcBarPainter().getMinAt(plotValues, index, settings.getHLCBarSettings());
            case LINE:
                return getLinePainter().getMinAt(plotValues, index, settings.getLineSettings());
            default:
                // Same failure for a representation that has no case.
                throw new IllegalArgumentException("Unknown ohlc representation: " + ohlcRepresentation);
        }
    }
}
