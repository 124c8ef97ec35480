/*
 * Settings panel for Renko charts that binds a RenkoSettingsModel to BaseCandleSettingsPanel and
 * inherits all of its colour and layout behaviour unchanged.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class RenkoSettingsPanel extends BaseCandleSettingsPanel<RenkoSettingsModel> {

    public RenkoSettingsPanel(RenkoSettingsModel settingsModel,
        TuningControlsFactory tuningControlsFactory, ChartConfiguration chartConfiguration,
        ChartControlsContainer chartControlsContainer, ChartData<?> chartData,
        ShortcutsManager shortcutsManager
    ) {
        // Passes all six arguments straight to the superclass constructor, in the same order.
        super(settingsModel, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

}
