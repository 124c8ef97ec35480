/*
 * Settings panel for range bar charts built on the three-colour panel, supplying only the picker
 * labels. Colour loading, saving and the empty layout section all come from the superclass.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class RangeBarSettingsPanel extends SymbolSettings3ColorsPanel<RangeBarSettingsModel> {

    public RangeBarSettingsPanel(RangeBarSettingsModel settingsModel, TuningControlsFactory tuningControlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager
    ) {
        super(settingsModel, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // Uses the same bar-specific labels as HlcBarSettingsPanel. All three inherited pickers
        // are shown, matching the three colours the base class writes to the model and the theme.
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.BAR_UPTICK_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.BAR_DOWNTICK_COLOR, downtickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.BAR_NEUTRAL_COLOR, neutralColorPicker);
    }

}
