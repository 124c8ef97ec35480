/*
 * Static helpers that map chart model objects to their Swing-side counterparts. Symbol models go
 * through createTunable, which reads the settings' OHLC representation and builds the matching
 * tunable, casting the settings to the subtype that representation implies. Drawing models go
 * through getDrawingMode, which maps the model's exact runtime class to a DrawingMode constant.
 * Both paths throw IllegalArgumentException for anything they do not recognise. The class holds no
 * state, so calls can come in any order.
 */
package com.fenvetro.dxchartpro.swing.tools.settings;

import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.AreaTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.BarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.CandleTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HeikinAshiTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HlcBarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.LineTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.SymbolTunable;

/**
 * The factory for creating chart elements.
 */
public class ChartElementFactory {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ChartElementFactory() {
    }

    /**
     * Entry point for symbol models. It unwraps the model's settings and delegates, so the tunable
     * is built from the settings object and the model itself is used only for getSettings(). A
     * null model fails with NullPointerException on that call.
     */
    public static SymbolTunable<?> createTunable(SymbolModel<?> model,
                                                 GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
                                                 TuningControlsFactory controlsFactory,
                                                 ChartConfiguration chartConfiguration,
                                                 ChartControlsContainer chartControlsContainer,
                                                 ChartData<?> chartData)
    {
        return createTunable(model.getSettings(), chartSpecification, controlsFactory, chartConfiguration,
                chartControlsContainer, chartData);
    }

    private static SymbolTunable<?> createTunable(SymbolSettingsModel settings,
                                                  GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
                                                  TuningControlsFactory controlsFactory,
                                                  ChartConfiguration chartConfiguration,
                                                  ChartControlsContainer chartControlsContainer,
                                                  ChartData<?> chartData)
    {
        // The representation alone picks the tunable, and each branch then casts settings to the
        // matching model subtype. Settings whose representation disagrees with their class
        // therefore fail with ClassCastException, for example a LineSettingsModel reporting
        // CANDLE. A null representation makes the switch throw NullPointerException before any
        // branch runs.
        final OhlcRepresentation representation = settings.getRepresentation();
        return switch (representation) {
            case AREA -> new AreaTunable((AreaSettingsModel)settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
            case LINE -> new LineTunable((LineSettingsModel)settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
            case BAR -> new BarTunable((BarSettingsModel)settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
            case HEIKIN_ASHI -> new HeikinAshiTunable((HeikinAshiSettingsModel)settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
            case CANDLE -> new CandleTunable((CandleSettingsModel)settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
            case HLC_BAR -> new HlcBarTunable((HlcBarSettingsModel)settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
            // Reached by any representation constant not listed above. A new representation needs
            // a branch here, or the factory rejects it at runtime.
            default -> throw new IllegalArgumentException("Unexpected OHLC representation: " + representation);
        };
    }

    public static DrawingMode getDrawingMode(DrawingModel model) {
        // The comparison uses the exact runtime class via equals, not instanceof. A subclass of,
        // say, TrendLineModel matches no branch and ends in the exception below. For the same
        // reason, the order of the checks does not affect the result. A null model throws
        // NullPointerException here.
        Class<? extends DrawingModel> modelClass = model.getClass();
        if (PriceLevelModel.class.equals(modelClass))
            return DrawingMode.PRICE_LEVEL;
        if (TimeLevelModel.class.equals(modelClass))
            return DrawingMode.TIME_LEVEL;
        if (TrendLineModel.class.equals(modelClass))
            return DrawingMode.TREND_LINE;
        if (ExtendedLineModel.class.equals(modelClass))
            return DrawingMode.EXTENDED_LINE;
        if (ArrowModel.class.equals(modelClass))
            return DrawingMode.ARROW;
        if (RayModel.class.equals(modelClass))
            return DrawingMode.RAY;
        if (ChannelModel.class.equals(modelClass))
            return DrawingMode.CHANNEL;
        if (OvalModel.class.equals(modelClass))
            return DrawingMode.OVAL;
        if (TextNoteModel.class.equals(modelClass))
            return DrawingMode.TEXT_NOTE;
        if (PitchforkModel.class.equals(modelClass))
            return DrawingMode.PITCHFORK;
        if (FibonacciCirclesModel.class.equals(modelClass))
            return DrawingMode.FIBONACCI_CIRCLES;
        if (FibRetracementModel.class.equals(modelClass))
            return DrawingMode.FIBONACCI_RETRACEMENT;
        if (FibRaysModel.class.equals(modelClass))
            return DrawingMode.FIBONACCI_RAYS;
        // Any class outside the thirteen mapped above lands here, and the message includes the
        // class so the unmapped type can be identified.
        throw new IllegalArgumentException("Unexpected drawing model type " + modelClass);
    }
}
