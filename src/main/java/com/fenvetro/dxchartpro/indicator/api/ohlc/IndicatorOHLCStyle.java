/*
 * Group style for OHLC plot groups. It holds a separate style object for each chart
 * representation, plus the representation currently selected. Seven parts come from the
 * constructor arguments. The rest are always new default instances created during construction, so
 * callers cannot supply them. The getters return the stored instances themselves, not copies.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupStyle;

public final class IndicatorOHLCStyle implements IndicatorPlotGroupStyle {
    private final AreaStyle areaStyle;
    private final BarStyle barStyle;
    private final CandleStyle candleStyle;
    private final LineStyle lineStyle;
    private final HlcBarStyle hlcBarStyle;
    private final HeikinAshiStyle heikinAshiStyle;
    private final OhlcRepresentation ohlcRepresentation;
    /**
     * Field initializers run in every construction path, because the no-argument constructor also
     * ends up in the seven-argument one. These nine styles therefore always start as fresh
     * defaults.
     */
    private final EquivolumeStyle equivolumeStyle = new EquivolumeStyle();
    private final RangeBarStyle rangeBarStyle = new RangeBarStyle();
    private final RenkoStyle renkoStyle = new RenkoStyle();
    private final TickStyle tickStyle = new TickStyle();
    private final HollowStyle hollowStyle = new HollowStyle();
    private final BaselineStyle baselineStyle = new BaselineStyle();
    private final TrendStyle trendStyle = new TrendStyle();
    private final ScatterStyle scatterStyle = new ScatterStyle();
    private final HistogramStyle histogramStyle = new HistogramStyle();

    /**
     * Delegates to the full constructor, passing a new default instance for each supplied style
     * and BAR as the representation.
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

    public EquivolumeStyle getEquivolumeStyle() {
        return equivolumeStyle;
    }

    public RangeBarStyle getRangeBarStyle() {
        return rangeBarStyle;
    }

    public RenkoStyle getRenkoStyle() {
        return renkoStyle;
    }

    public TickStyle getTickStyle() {
        return tickStyle;
    }

    public HollowStyle getHollowStyle() {
        return hollowStyle;
    }

    public BaselineStyle getBaselineStyle() {
        return baselineStyle;
    }

    public TrendStyle getTrendStyle() {
        return trendStyle;
    }

    public ScatterStyle getScatterStyle() {
        return scatterStyle;
    }

    public HistogramStyle getHistogramStyle() {
        return histogramStyle;
    }

    /**
     * Stores the given references as they are, with no copying and no null checks. A null style is
     * therefore returned as null by its getter.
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
