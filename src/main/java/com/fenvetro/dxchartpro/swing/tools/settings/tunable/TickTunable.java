package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.TickSettingsPanel;

/**
 * Ties TickSettingsModel to TickSettingsPanel, the panel class that SymbolTunable instantiates by
 * reflection. It adds no behaviour of its own, so its label, icon and show handling all come from
 * SymbolTunable.
 */
public class TickTunable extends SymbolTunable<TickSettingsModel, TickSettingsPanel> {
    public TickTunable(TickSettingsModel settings, TuningControlsFactory controlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager)
    {
        // TickSettingsPanel needs a public constructor whose parameters are the settings' runtime
        // class followed by the five collaborators in this order. Otherwise creating the panel
        // throws a RuntimeException.
        super(TickSettingsPanel.class, settings, controlsFactory, chartConfiguration, chartControlsContainer, chartData,
            shortcutsManager);
    }
}
