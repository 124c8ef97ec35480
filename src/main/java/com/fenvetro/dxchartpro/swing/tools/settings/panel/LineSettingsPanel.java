/*
 * Settings panel for line charts that reuses the three-colour panel and only gives its pickers
 * line-specific labels. Everything else, including the empty layout section, is inherited.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class LineSettingsPanel extends SymbolSettings3ColorsPanel<LineSettingsModel> {

    public LineSettingsPanel(LineSettingsModel settingsModel, TuningControlsFactory tuningControlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager
    )
    {
        super(settingsModel, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // Each of the three inherited pickers gets a line label, so every colour the base class
        // stores in the model and the theme has a visible control.
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.LINE_UPTICK_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.LINE_DOWNTICK_COLOR, downtickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.LINE_NEUTRAL_COLOR, neutralColorPicker);
    }

}
