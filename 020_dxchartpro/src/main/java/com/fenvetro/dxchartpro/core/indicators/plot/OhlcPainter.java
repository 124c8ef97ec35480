/*
 * Holds one painter for each OHLC display form (area, bar, candle, line, HLC bar and Heikin-Ashi),
 * each typed to its own settings model. The painters are fixed at construction and exposed through
 * getters. The class is abstract, so it implements none of the PlotPainter methods itself;
 * subclasses supply them and can hand work to the matching painter.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;

public abstract class OhlcPainter implements PlotPainter<Ohlc, OhlcSettings> {
    private final PlotPainter<Ohlc, AreaSettingsModel> areaPainter;
    private final PlotPainter<Ohlc, BarSettingsModel> barPainter;
    private final PlotPainter<Ohlc, CandleSettingsModel> candlePainter;
    private final PlotPainter<Ohlc, LineSettingsModel> linePainter;
    private final PlotPainter<Ohlc, HlcBarSettingsModel> hlcBarPainter;
    private final PlotPainter<Ohlc, HeikinAshiSettingsModel> heikinAshiPainter;
    
    /**
     * All six fields are final, so the set of painters cannot change after construction; the
     * constructor stores the arguments without null checks.
     */
    protected OhlcPainter(PlotPainter<Ohlc, AreaSettingsModel> areaPainter,
                          PlotPainter<Ohlc, BarSettingsModel> barPainter,
                          PlotPainter<Ohlc, CandleSettingsModel> candlePainter,
                          PlotPainter<Ohlc, LineSettingsModel> linePainter,
                          PlotPainter<Ohlc, HlcBarSettingsModel> hlcBarPainter,
                          PlotPainter<Ohlc, HeikinAshiSettingsModel> heikinAshiPainter) {
        this.areaPainter = areaPainter;
        this.barPainter = barPainter;
        this.candlePainter = candlePainter;
        this.linePainter = linePainter;
        this.hlcBarPainter = hlcBarPainter;
        this.heikinAshiPainter = heikinAshiPainter;
    }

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
}
