/*
 * Settings panel for the equivolume chart type that adds separate uptick and downtick fill colours
 * to the three-colour panel. The two extra pickers follow the same three paths as the inherited
 * ones. They are filled from the current theme, written back into a theme, and copied into the
 * EquivolumeSettingsModel. Each override calls super first, so the base colours are handled before
 * the fill colours. The layout section holds only a named separator.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

import javax.swing.JComponent;

public class EquivolumeSettingsPanel extends SymbolSettings3ColorsPanel<EquivolumeSettingsModel> {

    /**
     * Field initializers run after the superclass constructor returns, so both pickers are fetched
     * from the colorPickersDataHolder that the superclass has already set up.
     */
    private final ColorPicker uptickFillColorPicker = colorPickersDataHolder.getUpTickFillColorPicker();
    private final ColorPicker downtickFillColorPicker = colorPickersDataHolder.getDownTickFillColorPicker();

    public EquivolumeSettingsPanel(EquivolumeSettingsModel settingsModel, TuningControlsFactory factory,
        ChartConfiguration chartConfiguration, ChartControlsContainer component,
        ChartData<?> chartData, ShortcutsManager shortcutsManager
    ) {
        super(settingsModel, factory, chartConfiguration, component, chartData, shortcutsManager);
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        super.updateColorsInTheme(theme);

        theme.setUpTickFillColor(uptickFillColorPicker.getColor());
        theme.setDownTickFillColor(downtickFillColorPicker.getColor());
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // The inherited uptick and downtick pickers are labelled as border colours here, each
        // followed by its matching fill picker, with the neutral picker last.
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_UPTICK_BORDER_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_UPTICK_FILL_COLOR, uptickFillColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_DOWNTICK_BORDER_COLOR, downtickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_DOWNTICK_FILL_COLOR, downtickFillColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_NEUTRAL_COLOR, neutralColorPicker);
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container layoutPanel) {
        // Replaces the inherited empty layout method with a single titled separator; no input
        // controls follow it.
        JComponent separator = SymbolSettingsUtils.createNamedSeparator(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SPECIFIC_SETTINGS_LABEL)
        );
        StylesParser styles = StylesParser.instantiate();
        layoutPanel.add(separator, styles.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);
    }

    @Override
    protected void setModelData() {
        super.setModelData();

        // The super call has already stored the uptick, downtick and neutral colours, so only the
        // two fill colours remain to be copied.
        model.setUptickFillColor(uptickFillColorPicker.getColor());
        model.setDowntickFillColor(downtickFillColorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        super.updateColorPickersSelectedColors();
        Theme currentTheme = ThemeLoader.getCurrentTheme();

        // The fill pickers read from the same current theme that the super call used for the other
        // three pickers.
        uptickFillColorPicker.setColor(currentTheme.getUpTickFillColor());
        downtickFillColorPicker.setColor(currentTheme.getDownTickFillColor());
    }

}
