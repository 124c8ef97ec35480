/*
 * Settings panel for hollow candle charts built on BaseCandleSettingsPanel, overriding only which
 * colour pickers appear in the theme section. Loading, saving and layout behaviour all come from
 * the superclass.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HollowSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class HollowSettingsPanel extends BaseCandleSettingsPanel<HollowSettingsModel> {

    public HollowSettingsPanel(HollowSettingsModel settingsModel, TuningControlsFactory tuningControlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer, ChartData<?> chartData,
        ShortcutsManager shortcutsManager
    ) {
        super(settingsModel, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // Lists the border and fill pickers for uptick and then downtick, in alternating order,
        // and adds no neutral picker. The two fill pickers are inherited fields, since this class
        // declares none.
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_UPTICK_BORDER_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_UPTICK_FILL_COLOR, uptickFillColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_DOWNTICK_BORDER_COLOR, downtickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_DOWNTICK_FILL_COLOR, downtickFillColorPicker);
    }

}
