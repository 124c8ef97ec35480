/*
 * Builds the HLC-bar settings panel, which edits up-tick, down-tick and neutral colours and adds
 * no layout controls. The pickers are created from the model's colours. Filling the themes section
 * resets them to the current theme, and resetModelColors copies that result into the model.
 * updateModel applies the base settings, then writes the picker colours into the model and into
 * the shared current theme.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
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

public class HlcBarSettingsPanel extends SymbolSettingsPanel<HlcBarSettingsModel> {

    /**
     * Reads and writes the theme's up-tick colour, the same slot as the Heikin-Ashi up-tick border
     * picker and the line panel's up-tick picker.
     */
    private final ColorPicker uptickColorPicker;
    private final ColorPicker downtickColorPicker;
    private final ColorPicker neutralColorPicker;


    public HlcBarSettingsPanel(HlcBarSettingsModel model, TuningControlsFactory controlsFactory,
                               ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
                               ChartData<?> chartData) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
        // This model colour is shown only until fillThemesChartTypeRelatedSettingsPanel resets the
        // picker to the theme colour.
        uptickColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
    }

    @Override
    public void resetModelColors() {
        // The pickers must be loaded from the theme before setModelColors runs. Otherwise the
        // model would receive the stale picker colours instead of the theme's colours.
        updateColorPickerSelectedColors();
        setModelColors();
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.HLC_BAR) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_UPTICK_COLOR),
                uptickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_DOWNTICK_COLOR),
                downtickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.BAR_NEUTRAL_COLOR),
                neutralColorPicker.getComponent());
        // Runs after the rows are added, so the visible pickers show the current theme's colours
        // and the model already matches them.
        resetModelColors();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        //nothing
    }

    @Override
    public void updateModel() {
        super.updateModel();
        setModelColors();
        // The theme is shared through ThemeLoader, so saving here also changes the starting
        // colours in the other chart-type panels.
        updateTheme();
    }

    private void setModelColors() {
        model.setUptickColor(uptickColorPicker.getColor());
        model.setDowntickColor(downtickColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    private void updateColorPickerSelectedColors() {
        // The three getters here match the setters in updateTheme. As an example, a theme up-tick
        // colour that is loaded and then saved unchanged ends up in the same slot.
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
