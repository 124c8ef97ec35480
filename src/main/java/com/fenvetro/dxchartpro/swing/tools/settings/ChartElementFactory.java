/*
 * Turns a symbol model into the matching settings-tuning object. The public entry point takes the
 * settings model out of the symbol model. The private overload reads the settings' OHLC
 * representation, builds the Tunable class for that representation, and casts the settings to the
 * matching settings-model subtype. The five UI and chart collaborators are passed unchanged to
 * whichever constructor is chosen. The class holds no state, so calls are independent of each
 * other.
 */
package com.fenvetro.dxchartpro.swing.tools.settings;

import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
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
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TrendSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.AreaTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.BarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.BaselineTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.CandleTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.EquivolumeTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HeikinAshiTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HistogramTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HlcBarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.HollowTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.LineTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.RangeBarTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.RenkoTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.ScatterTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.SymbolTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.TickTunable;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.TrendTunable;

/**
 * Builds all types of {@link SymbolTunable} objects.
 * 
 */
public class ChartElementFactory {
    
    /**
     * Private and empty so the class cannot be instantiated; it is used only through its static
     * method.
     */
    private ChartElementFactory() {}
    
    /**
     * Entry point for callers holding a full symbol model. The result is typed only by wildcards,
     * so a caller that needs the concrete settings type must know it from the representation. A
     * null model fails here with a NullPointerException before any dispatch.
     */
    public static SymbolTunable<?, ?> createTunable(SymbolModel<?> model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                                                    ChartControlsContainer chartControlsContainer, ChartData<?> chartData,
                                                    ShortcutsManager shortcutsManager) {
        // Only the settings part of the model decides which Tunable is built; the rest of the
        // symbol model is not consulted.
        return createTunable(model.getSettings(), controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }
    
    /**
     * Dispatches on the representation alone and relies on it to agree with the runtime class of
     * the settings. For example, a settings object reporting CANDLE must be a CandleSettingsModel,
     * or the cast in that case throws ClassCastException.
     */
    private static SymbolTunable<?, ?> createTunable(SymbolSettingsModel settings, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                                                     ChartControlsContainer chartControlsContainer, ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        OhlcRepresentation representation = settings.getRepresentation();
        // A null representation makes this switch throw NullPointerException, because Java does
        // not allow switching on a null enum reference.
        switch (representation) {
        case AREA:
            return new AreaTunable((AreaSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case BAR:
            return new BarTunable((BarSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        // Plain candle settings go to CandleTunable here. Other candle-like styles such as
        // HEIKIN_ASHI and HOLLOW each have their own case and class rather than sharing this one.
        case CANDLE:
            return new CandleTunable((CandleSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case EQUIVOLUME:
            return new EquivolumeTunable((EquivolumeSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case HEIKIN_ASHI:
            return new HeikinAshiTunable((HeikinAshiSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case HLC_BAR:
            return new HlcBarTunable((HlcBarSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case HOLLOW:
            return new HollowTunable((HollowSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case LINE:
            return new LineTunable((LineSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case RANGE_BAR:
            return new RangeBarTunable((RangeBarSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case RENKO:
            return new RenkoTunable((RenkoSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case TICK:
            return new TickTunable((TickSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        // BASELINE, TREND, SCATTER and HISTOGRAM follow the same pattern: one representation
        // constant, one settings subtype, one Tunable class, and the same collaborator arguments.
        case BASELINE:
            return new BaselineTunable((BaselineSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case TREND:
            return new TrendTunable((TrendSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case SCATTER:
            return new ScatterTunable((ScatterSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        case HISTOGRAM:
            return new HistogramTunable((HistogramSettingsModel) settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        // Reached by any representation constant without a case above; the fifteen listed
        // constants are the ones this factory can build. A new chart style needs a case here, or
        // every attempt to tune it fails with this exception, whose message includes the
        // constant's name.
        default:
            throw new IllegalArgumentException("Unexpected OHLC representation: " + representation);
        }
    }
    
}
