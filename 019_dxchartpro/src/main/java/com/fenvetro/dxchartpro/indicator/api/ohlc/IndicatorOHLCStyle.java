package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupStyle;

/**
 * Holds a style for every representation so switching ohlcRepresentation needs no new styles; only
 * the one matching the representation is presumably used.
 */
public final class IndicatorOHLCStyle implements IndicatorPlotGroupStyle {
    private final AreaStyle areaStyle;
    private final BarStyle barStyle;
    private final CandleStyle candleStyle;
    private final LineStyle lineStyle;
    private final HlcBarStyle hlcBarStyle;
    private final HeikinAshiStyle heikinAshiStyle;
    private final OhlcRepresentation ohlcRepresentation;

    /**
     * Each nested default reads the current theme, so this must run after a theme is loaded; the
     * default representation is BAR.
     */
    public IndicatorOHLCStyle() {
        this(
                new AreaStyle(),
                new BarStyle(),
                new CandleStyle(),
                new LineStyle(),
                new HlcBarStyle(),
                new HeikinAshiStyle(),
                OhlcRepresentation.BAR
        );
    }

    public AreaStyle getAreaStyle() {
        return areaStyle;
    }

    public BarStyle getBarStyle() {
        return barStyle;
    }

    public CandleStyle getCandleStyle() {
        return candleStyle;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public HlcBarStyle getHlcBarStyle() {
        return hlcBarStyle;
    }

    public HeikinAshiStyle getHeikinAshiStyle() {
        return heikinAshiStyle;
    }

    public OhlcRepresentation getOhlcRepresentation() {
        return ohlcRepresentation;
    }

    /**
     * Arguments are stored as given, with no null checks.
     */
    public IndicatorOHLCStyle(AreaStyle areaStyle, BarStyle barStyle, CandleStyle candleStyle, LineStyle lineStyle, HlcBarStyle hlcBarStyle, HeikinAshiStyle heikinAshiStyle, OhlcRepresentation ohlcRepresentation) {
        this.areaStyle = areaStyle;
        this.barStyle = barStyle;
        this.candleStyle = candleStyle;
        this.lineStyle = lineStyle;
        this.hlcBarStyle = hlcBarStyle;
        this.heikinAshiStyle = heikinAshiStyle;
        this.ohlcRepresentation = ohlcRepresentation;
    }
}
