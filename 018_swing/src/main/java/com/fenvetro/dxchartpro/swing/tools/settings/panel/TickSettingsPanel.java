/*
 * Provides the settings panel for a tick-based chart type, which edits three colors: uptick,
 * downtick and neutral. Each color lives in its own ColorPicker, seeded from the TickSettingsModel
 * when the panel is built. The pickers are the hub of the panel: setModelData copies their colors
 * into the model, updateColorsInTheme copies them into a Theme, and
 * updateColorPickersSelectedColors refills them from the current theme, so these three methods
 * must stay in step whenever a color is added or removed. fillThemesChartTypeRelatedSettingsPanel
 * places the pickers on the themes section with localized labels.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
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

public class TickSettingsPanel extends SymbolSettingsPanel<TickSettingsModel> {

    /**
     * One picker per tick color; the same three instances are read and written by every sync
     * method below, so each color has a single on-screen source.
     */
    private final ColorPicker upticktColorPicker;
    private final ColorPicker downtickColorPicker;
    private final ColorPicker neutralColorPicker;


    public TickSettingsPanel(TickSettingsModel model,
                             TuningControlsFactory tuningControlsFactory,
                             ChartConfiguration chartConfiguration,
                             ChartControlsContainer controlsContainer,
                             ChartData<?> chartData,
                             ShortcutsManager shortcutsManager) {
        super(model, tuningControlsFactory, chartConfiguration, controlsContainer, chartData, shortcutsManager);

        // The pickers start from the colors held in the model passed in, not from the current
        // theme; updateColorPickersSelectedColors is what aligns them with the theme.
        upticktColorPicker = createColorPicker(tuningControlsFactory, model.getUptickColor());
        downtickColorPicker = createColorPicker(tuningControlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(tuningControlsFactory, model.getNeutralColor());
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        theme.setUpTickColor(upticktColorPicker.getColor());
        theme.setDownTickColor(downtickColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    public String getCenterPanelCaption() {
        // Joins the two localized messages with a single space, giving a caption of the form
        // "<LINE> <COLORS>".
        return L10N.getMessage(SymbolTunableMessageBundle.LINE) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.LINE_UPTICK_COLOR), upticktColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.LINE_DOWNTICK_COLOR), downtickColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.LINE_NEUTRAL_COLOR), neutralColorPicker.getComponent());
        // Runs after the three rows are added, so the pickers are already on the panel when the
        // inherited resetModelData is invoked.
        resetModelData();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        //not needed
    }

    @Override
    protected void setModelData() {
        model.setUptickColor(upticktColorPicker.getColor());
        model.setDowntickColor(downtickColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        upticktColorPicker.setColor(currentTheme.getUpTickColor());
        downtickColorPicker.setColor(currentTheme.getDownTickColor());
        neutralColorPicker.setColor(currentTheme.getNeutralColor());
    }

}
