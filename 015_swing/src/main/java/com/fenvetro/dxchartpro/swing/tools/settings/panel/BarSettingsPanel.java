/*
 * Settings panel for bar charts with three colors: uptick, downtick and neutral, each in its own
 * picker seeded from the model. Filling the themes section adds the three pickers and then resets
 * them from the current theme, which also overwrites the model's colors. updateModel copies the
 * picker colors to the model and then to the theme, so picker, model and theme agree after each
 * update.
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
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

public class BarSettingsPanel extends SymbolSettingsPanel<BarSettingsModel> {

    /**
     * The pickers are the working copy of the colors. Model and theme are only changed from them,
     * in setModelColors and updateTheme.
     */
    private final ColorPicker uptickColorPicker;
    private final ColorPicker downtickColorPicker;
    private final ColorPicker neutralColorPicker;

    public BarSettingsPanel(BarSettingsModel model,
                            TuningControlsFactory controlsFactory,
                            ChartConfiguration chartConfiguration,
                            ChartControlsContainer chartControlsContainer,
                            ChartData<?> chartData)
    {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);

        uptickColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
    }

    @Override
    public void resetModelColors() {
        // Pickers are loaded from the theme first and the model is filled from the pickers second.
        // Reversing the calls would copy the pickers' old colors into the model.
        updateColorPickerSelectedColors();
        setModelColors();
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.BAR) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_UPTICK_COLOR),
                uptickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_DOWNTICK_COLOR),
                downtickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_NEUTRAL_COLOR),
                neutralColorPicker.getComponent());
        // Resetting after the pickers are placed means the theme colors, not the model's initial
        // ones, are shown and stored.
        resetModelColors();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        // Bar doesn't have extra controls at the layout controls panel
    }

    @Override
    public void updateModel() {
        super.updateModel();
        setModelColors();
        // Runs after setModelColors, so model and theme receive the same three picker colors. The
        // theme's up-tick and down-tick slots are also the ones the candle panel uses for its
        // border colors.
        updateTheme();
    }

    private void setModelColors() {
        model.setUptickColor(uptickColorPicker.getColor());
        model.setDowntickColor(downtickColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    private void updateColorPickerSelectedColors() {
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickColorPicker.setColor(theme.getUpTickColor());
        downtickColorPicker.setColor(theme.getDownTickColor());
        neutralColorPicker.setColor(theme.getNeutralColor());
    }

    private void updateTheme() {
        Theme theme = ThemeLoader.getCurrentTheme();
        theme.setUpTickColor(uptickColorPicker.getColor());
        theme.setDownTickColor(downtickColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }
}
