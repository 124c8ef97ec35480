/*
 * Defines the fixed set of chart state keys used with ChartStateModel. Each key's type argument
 * fixes, at compile time, which value type getProperty and setProperty accept for it; e.g.
 * ZOOM_FACTOR_KEY takes a Float and TICK_AMOUNT_KEY an Integer.
 */
package com.fenvetro.dxchartpro.statemodel;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

/**
 * Core chart state keys. Each key is a distinct instance compared by identity,
 * used instead of an enum.
 */
public class CoreChartStateKeys<T> implements ChartStateKey<T> {

    /**
     * Private, so no instances beyond the constants below can be created from outside the class,
     * and identity checks such as the one in observeState(key) see only these keys.
     */
    private CoreChartStateKeys() {

    }

    /**
     * Type arguments are erased at run time, so all keys share one class and differ only by
     * identity.
     */
    public static final ChartStateKey<String> SYMBOL_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<ChartInstrument> INSTRUMENT_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<CandlePrice> PRICE_TYPE_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<CandleSession> CANDLE_SESSION_TYPE_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<TimeFrame> TIME_FRAME_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<DrawingMode> DRAWING_MODE_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<CrosshairMode> CROSSHAIR_MODE_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<Float> ZOOM_FACTOR_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<Double> PRICE_RANGE_AMOUNT_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<Integer> TICK_AMOUNT_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<LinkMode> LINK_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<OhlcRepresentation> CHART_TYPE_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<Boolean> EARNING_TYPE_KEY = new CoreChartStateKeys<>();
    public static final ChartStateKey<Boolean> DIVIDEND_TYPE_KEY = new CoreChartStateKeys<>();
}
