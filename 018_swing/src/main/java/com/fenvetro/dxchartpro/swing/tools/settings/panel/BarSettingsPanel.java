/*
 * Settings panel for the bar chart type, with three color pickers for uptick, downtick and neutral
 * bars. Each picker starts from the matching model color and is added to the themes section in
 * that order. setModelData copies the three picks into the model, and updateColorsInTheme writes
 * them into a theme's up-tick, down-tick and neutral colors. updateColorPickersSelectedColors
 * reads those same three theme colors back. The layout section gets no bar-specific controls.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

public class BarSettingsPanel extends SymbolSettingsPanel<BarSettingsModel> {

    /**
     * One picker per bar color. Each is paired with the same-named model property and theme
     * property in every transfer method below.
     */
    private final ColorPicker uptickColorPicker;
    private final ColorPicker downtickColorPicker;
    private final ColorPicker neutralColorPicker;

    public BarSettingsPanel(BarSettingsModel model,
                            TuningControlsFactory controlsFactory,
                            ChartConfiguration chartConfiguration,
                            ChartControlsContainer chartControlsContainer,
                            ChartData<?> chartData,
                            ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        uptickColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.BAR) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // Rows are added uptick, downtick, neutral, which fixes their order on screen.
        // resetModelData runs only once all three are in place.
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_UPTICK_COLOR), uptickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_DOWNTICK_COLOR), downtickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_NEUTRAL_COLOR), neutralColorPicker.getComponent());
        resetModelData();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        // NOP
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        // This picker-to-theme mapping must mirror updateColorPickersSelectedColors. Swapping a
        // pair here would make colors trade places between theme and pickers on each round trip.
        theme.setUpTickColor(uptickColorPicker.getColor());
        theme.setDownTickColor(downtickColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    protected void setModelData() {
        model.setUptickColor(uptickColorPicker.getColor());
        model.setDowntickColor(downtickColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        // The theme is fetched once, so all three pickers are read from the same current theme.
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickColorPicker.setColor(theme.getUpTickColor());
        downtickColorPicker.setColor(theme.getDownTickColor());
        neutralColorPicker.setColor(theme.getNeutralColor());
    }
}
