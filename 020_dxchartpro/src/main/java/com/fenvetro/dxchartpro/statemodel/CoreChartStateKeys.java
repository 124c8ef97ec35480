package com.fenvetro.dxchartpro.statemodel;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

/**
 * Keys are identity objects with no state; the private constructor limits instances to the
 * constants below.
 */
public class CoreChartStateKeys<T> implements ChartStateKey<T> {

    private CoreChartStateKeys() {
    }

    /**
     * Symbol of instrument. Type of value is String.
     */
    public static final ChartStateKey<String> SYMBOL_KEY = new CoreChartStateKeys<>();
    /**
     * Instrument
     */
    public static final ChartStateKey<ChartInstrument> INSTRUMENT_KEY = new CoreChartStateKeys<>();
    /**
     * Price type used to build candles on the chart.
     */
    public static final ChartStateKey<CandlePrice> PRICE_TYPE_KEY = new CoreChartStateKeys<>();
    /**
     * Session setting used to build candles on the chart.
     */
    public static final ChartStateKey<CandleSession> CANDLE_SESSION_TYPE_KEY = new CoreChartStateKeys<>();
    /**
     * Time frame of current instrument. Type of value is TimeFrame.
     */
    public static final ChartStateKey<TimeFrame> TIME_FRAME_KEY = new CoreChartStateKeys<>();
    /**
     * Drawing mode of the chart.
     */
    public static final ChartStateKey<DrawingMode> DRAWING_MODE_KEY = new CoreChartStateKeys<>();
    /**
     * Crosshair mode of the chart.
     */
    public static final ChartStateKey<CrosshairMode> CROSSHAIR_MODE_KEY = new CoreChartStateKeys<>();
    /**
     * Type of value is Integer.
     */
    public static final ChartStateKey<Integer> ZOOM_FACTOR_KEY = new CoreChartStateKeys<>();
    /**
     * Appearance of candles.
     */
    public static final ChartStateKey<OhlcRepresentation> CHART_TYPE_KEY = new CoreChartStateKeys<>();
    /**
     * If true, then show the labels of earning dates.
     */
    public static final ChartStateKey<Boolean> EARNING_TYPE_KEY = new CoreChartStateKeys<>();
    /**
     * If true, then show the labels of dividend dates.
     */
    public static final ChartStateKey<Boolean> DIVIDEND_TYPE_KEY = new CoreChartStateKeys<>();

}
