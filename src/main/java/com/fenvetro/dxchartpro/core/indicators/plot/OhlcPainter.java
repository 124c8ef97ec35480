/*
 * Holds a fixed set of fifteen delegate painters for Ohlc values, each typed to its own settings
 * model, so one object can draw the same price series in any of those chart styles. The class
 * declares itself a painter of Ohlc values with OhlcSettings but implements neither paint nor
 * getMinMaxAt; a concrete subclass supplies both and reaches the delegates through the getters.
 * The delegates are passed once to the protected constructor and kept in final fields that are
 * never reassigned, so every call on one instance works with the same set.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcSettings;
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

public abstract class OhlcPainter implements PlotPainter<Ohlc, OhlcSettings> {

    /**
     * One field per settings model; the generic parameter ties each delegate to exactly the
     * settings type it accepts, so passing, say, candle settings to the line painter is a compile
     * error.
     */
    private final PlotPainter<Ohlc, AreaSettingsModel> areaPainter;
    private final PlotPainter<Ohlc, BarSettingsModel> barPainter;
    private final PlotPainter<Ohlc, CandleSettingsModel> candlePainter;
    private final PlotPainter<Ohlc, LineSettingsModel> linePainter;
    private final PlotPainter<Ohlc, HlcBarSettingsModel> hlcBarPainter;
    private final PlotPainter<Ohlc, HeikinAshiSettingsModel> heikinAshiPainter;
    private final PlotPainter<Ohlc, RangeBarSettingsModel> rangeBarPainter;
    private final PlotPainter<Ohlc, RenkoSettingsModel> renkoPainter;
    private final PlotPainter<Ohlc, TickSettingsModel> tickPainter;
    private final PlotPainter<Ohlc, EquivolumeSettingsModel> equivolumePainter;
    private final PlotPainter<Ohlc, HollowSettingsModel> hollowPainter;
    private final PlotPainter<Ohlc, BaselineSettingsModel> baselinePainter;
    private final PlotPainter<Ohlc, TrendSettingsModel> trendPainter;
    private final PlotPainter<Ohlc, ScatterSettingsModel> scatterPainter;
    private final PlotPainter<Ohlc, HistogramSettingsModel> histogramPainter;


    /**
     * Each getter returns the stored reference itself, with no wrapping or copying, so any state
     * inside a delegate is shared between this object and every caller holding that reference.
     */
    public PlotPainter<Ohlc, AreaSettingsModel> getAreaPainter() {
        return areaPainter;
    }

    public PlotPainter<Ohlc, BarSettingsModel> getBarPainter() {
        return barPainter;
    }

    public PlotPainter<Ohlc, CandleSettingsModel> getCandlePainter() {
        return candlePainter;
    }

    public PlotPainter<Ohlc, LineSettingsModel> getLinePainter() {
        return linePainter;
    }

    public PlotPainter<Ohlc, HlcBarSettingsModel> getHlcBarPainter() {
        return hlcBarPainter;
    }

    public PlotPainter<Ohlc, HeikinAshiSettingsModel> getHeikinAshiPainter() {
        return heikinAshiPainter;
    }

    public PlotPainter<Ohlc, RangeBarSettingsModel> getRangeBarPainter() {
        return rangeBarPainter;
    }

    public PlotPainter<Ohlc, RenkoSettingsModel> getRenkoPainter() {
        return renkoPainter;
    }

    public PlotPainter<Ohlc, TickSettingsModel> getTickPainter() {
        return tickPainter;
    }

    public PlotPainter<Ohlc, EquivolumeSettingsModel> getEquivolumePainter() {
        return equivolumePainter;
    }

    public PlotPainter<Ohlc, HollowSettingsModel> getHollowPainter() {
        return hollowPainter;
    }

    public PlotPainter<Ohlc, BaselineSettingsModel> getBaselinePainter() {
        return baselinePainter;
    }

    public PlotPainter<Ohlc, TrendSettingsModel> getTrendPainter() {
        return trendPainter;
    }

    public PlotPainter<Ohlc, ScatterSettingsModel> getScatterPainter() {
        return scatterPainter;
    }

    public PlotPainter<Ohlc, HistogramSettingsModel> getHistogramPainter() {
        return histogramPainter;
    }

    /**
     * Protected, so only subclasses or classes in this package can call it. There are no null
     * checks: a null argument is stored as is and returned by its getter, and the failure shows up
     * only when that delegate is invoked.
     */
    protected OhlcPainter(PlotPainter<Ohlc, AreaSettingsModel> areaPainter,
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
                          PlotPainter<Ohlc, HistogramSettingsModel> histogramPainter) {
        // All fifteen parameter types differ, so an argument passed in the wrong position fails to
        // compile rather than wiring the wrong delegate into a field.
        this.areaPainter = areaPainter ;
        this.barPainter = barPainter;
        this.candlePainter = candlePainter;
        this.linePainter = linePainter;
        this.hlcBarPainter = hlcBarPainter;
        this.heikinAshiPainter = heikinAshiPainter;
        this.rangeBarPainter = rangeBarPainter;
        this.renkoPainter = renkoPainter;
        this.tickPainter = tickPainter;
        this.equivolumePainter = equivolumePainter;
        this.hollowPainter = hollowPainter;
        this.baselinePainter = baselinePainter;
        this.trendPainter = trendPainter;
        this.scatterPainter = scatterPainter;
        this.histogramPainter = histogramPainter;
    }
}
