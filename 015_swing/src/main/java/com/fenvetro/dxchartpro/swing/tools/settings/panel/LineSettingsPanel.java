/*
 * Builds the line chart's settings panel, with pickers for up-tick, down-tick and neutral colours
 * and no extra layout controls. The pickers begin with the model's colours. When the themes
 * section is filled, the pickers switch to the current theme's colours and the model is updated to
 * match. updateModel applies the base settings, then copies the picker colours into the model and
 * into the shared current theme.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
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

public class LineSettingsPanel extends SymbolSettingsPanel<LineSettingsModel> {

    /**
     * Uses the same theme up-tick slot as the HLC-bar and Heikin-Ashi panels, so edits here carry
     * over to them.
     */
    private final ColorPicker uptickColorPicker;
    private final ColorPicker downtickColorPicker;
    private final ColorPicker neutralColorPicker;

    public LineSettingsPanel(LineSettingsModel model, TuningControlsFactory controlsFactory,
                             ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
                             ChartData<?> chartData) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
        // The model colour is replaced by the theme colour once
        // fillThemesChartTypeRelatedSettingsPanel calls resetModelColors.
        uptickColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
    }

    @Override
    public void resetModelColors() {
        // The pickers are loaded from the theme first. setModelColors then copies those colours
        // into the model, leaving the model equal to the theme.
        updateColorPickersSelectedColors();
        setModelColors();
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.LINE) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }


    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.LINE_UPTICK_COLOR),
                uptickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.LINE_DOWNTICK_COLOR),
                downtickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.LINE_NEUTRAL_COLOR),
                neutralColorPicker.getComponent());
        // Called after the three rows are added, so the pickers on screen already show the theme's
        // colours.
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
        // Writes to the object that ThemeLoader returns rather than to a copy held here, so other
        // panels reading the current theme see the saved colours.
        updateTheme();
    }

    private void setModelColors() {
        model.setUptickColor(uptickColorPicker.getColor());
        model.setDowntickColor(downtickColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    private void updateColorPickersSelectedColors() {
        // Reads the same three theme slots that updateTheme writes, so a reset followed by a save
        // leaves the theme unchanged.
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
