/*
 * Settings panel for histogram charts built on the three-colour panel. It only chooses the labels
 * for the uptick, downtick and neutral pickers, and it leaves the layout section empty through the
 * inherited no-op.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HistogramSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class HistogramSettingsPanel extends SymbolSettings3ColorsPanel<HistogramSettingsModel> {

    public HistogramSettingsPanel(HistogramSettingsModel settingsModel, TuningControlsFactory tuningControlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager
    ) {
        super(settingsModel, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // Uses the generic tick-colour labels rather than the bar-, line- or candle-specific ones.
        // All three inherited pickers appear, matching the three colours the base class saves to
        // the model and the theme.
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.UP_TICK_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.DOWN_TICK_COLOR, downtickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.NEUTRAL_COLOR, neutralColorPicker);
    }

}
