/*
 * Maps a symbol's settings model to the tunable editor for its price representation. Callers pass
 * a SymbolModel to the public createTunable, which takes the model's settings and hands them on to
 * a private overload. That overload switches on the settings' OHLC representation. Each branch
 * downcasts the settings to the model subclass for that representation and builds the matching
 * tunable, passing the same controls factory, chart configuration, controls container, chart data
 * and shortcuts manager. The class keeps no state and cannot be instantiated, so every call builds
 * a new tunable.
 */
package com.fenvetro.dxchartpro.swing.tools.settings;

import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.AreaTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.BarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.CandleTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.EquivolumeTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HeikinAshiTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HlcBarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.LineTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.RangeBarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.RenkoTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.SymbolTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.TickTunable;

/**
 * Static-only helper. Supporting another representation means adding a case below and a tunable
 * that takes its settings model followed by the same five collaborators.
 */
public class ChartElementFactory {

    private ChartElementFactory() {
        // NOP to prevent instantiation.
    }

    /**
     * The result is typed with a wildcard because the concrete tunable depends on the
     * representation at run time. Callers that need a specific type must cast it. The model must
     * be non-null, since getSettings is called on it directly.
     */
    public static SymbolTunable<?> createTunable(SymbolModel<?> model,
                                                 GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
                                                 TuningControlsFactory controlsFactory,
                                                 ChartConfiguration chartConfiguration,
                                                 ChartControlsContainer chartControlsContainer,
                                                 ChartData<?> chartData,
                                                 ShortcutsManager shortcutsManager) {
        // Only the settings are passed on. The SymbolModel itself is never handed to a tunable.
        return createTunable(model.getSettings(), chartSpecification, controlsFactory, chartConfiguration,
                chartControlsContainer, chartData, shortcutsManager);
    }

    private static SymbolTunable<?> createTunable(SymbolSettingsModel settings,
                                                  GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
                                                  TuningControlsFactory controlsFactory,
                                                  ChartConfiguration chartConfiguration,
                                                  ChartControlsContainer chartControlsContainer,
                                                  ChartData<?> chartData,
                                                  ShortcutsManager shortcutsManager) {

        // The representation is read once, so the switch and the error message below both see the
        // same value. A null representation makes the enum switch throw NullPointerException
        // before any case runs.
        OhlcRepresentation representation = settings.getRepresentation();
        // There are ten cases, one per representation. Each cast relies on the settings object's
        // class agreeing with the representation it reports. For example, settings that report
        // CANDLE must be a CandleSettingsModel, or the cast throws ClassCastException.
        switch (representation) {
            case AREA:
                return new AreaTunable((AreaSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case BAR:
                return new BarTunable((BarSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case CANDLE:
                return new CandleTunable((CandleSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case EQUIVOLUME:
                return new EquivolumeTunable((EquivolumeSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case HEIKIN_ASHI:
                return new HeikinAshiTunable((HeikinAshiSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case HLC_BAR:
                return new HlcBarTunable((HlcBarSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case LINE:
                return new LineTunable((LineSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case RANGE_BAR:
                return new RangeBarTunable((RangeBarSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case RENKO:
                return new RenkoTunable((RenkoSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            case TICK:
                return new TickTunable((TickSettingsModel) settings,
                        controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
            // Reached for any representation constant without a case above, so an unhandled value
            // fails here with its name in the message instead of returning null.
            default:
                throw new IllegalArgumentException("Unexpected OHLC representation: " + representation);
        }
    }
}
