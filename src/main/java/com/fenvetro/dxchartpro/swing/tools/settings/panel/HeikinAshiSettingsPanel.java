/*
 * Settings panel for Heikin-Ashi charts that adds nothing of its own: it binds a
 * HeikinAshiSettingsModel to BaseCandleSettingsPanel and takes all its colour and layout behaviour
 * from there.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class HeikinAshiSettingsPanel extends BaseCandleSettingsPanel<HeikinAshiSettingsModel> {

    public HeikinAshiSettingsPanel(HeikinAshiSettingsModel heikinAshiSettingsModel, TuningControlsFactory tuningControlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager
    ) {
        // All six arguments are passed through unchanged, in the superclass's order.
        super(heikinAshiSettingsModel, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

}
