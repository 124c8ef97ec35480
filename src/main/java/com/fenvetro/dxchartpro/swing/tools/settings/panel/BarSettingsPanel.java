/*
 * Settings panel for the bar chart style. All color handling comes from the three-color base
 * panel; this class only decides which inherited uptick, downtick and neutral pickers appear in
 * the themes section and under which labels.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class BarSettingsPanel extends SymbolSettings3ColorsPanel<BarSettingsModel> {
    
    public BarSettingsPanel(BarSettingsModel model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                            ChartControlsContainer chartControlsContainer, ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }
    
    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // The order of these calls sets the on-screen order: uptick, then downtick, then neutral,
        // each with its bar-specific label.
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.BAR_UPTICK_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.BAR_DOWNTICK_COLOR, downtickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.BAR_NEUTRAL_COLOR, neutralColorPicker);
    }
    
}
