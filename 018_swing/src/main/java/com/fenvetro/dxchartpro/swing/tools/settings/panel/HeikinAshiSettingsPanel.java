/*
 * Provides the settings panel for Heikin-Ashi charts by reusing CandleSettingsPanel as it is,
 * typed to HeikinAshiSettingsModel.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class HeikinAshiSettingsPanel extends CandleSettingsPanel<HeikinAshiSettingsModel> {
    public HeikinAshiSettingsPanel(
        HeikinAshiSettingsModel model,
        TuningControlsFactory controlsFactory,
        ChartConfiguration chartConfiguration,
        ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData,
        ShortcutsManager shortcutsManager
    ) {
        // All six arguments go straight to the superclass. This class adds no pickers, fields or
        // overrides of its own.
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }
}
