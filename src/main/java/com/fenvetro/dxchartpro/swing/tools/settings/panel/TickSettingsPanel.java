/*
 * Settings panel for tick models. It fixes the model type to TickSettingsModel and adds no members
 * of its own, so all behavior comes from BaseCandleSettingsPanel.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class TickSettingsPanel extends BaseCandleSettingsPanel<TickSettingsModel> {

    public TickSettingsPanel(
            TickSettingsModel model,
            TuningControlsFactory controlsFactory,
            ChartConfiguration chartConfiguration,
            ChartControlsContainer chartControlsContainer,
            ChartData<?> chartData,
            ShortcutsManager shortcutsManager
    ) {
        // Passes all six arguments to the parent unchanged and in the same order.
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }
}
