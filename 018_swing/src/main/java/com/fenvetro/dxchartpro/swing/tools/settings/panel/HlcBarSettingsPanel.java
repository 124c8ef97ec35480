/*
 * Builds the settings page for the HLC bar chart type, using three color pickers for up-tick,
 * down-tick and neutral colors. The constructor seeds the pickers from the model. setModelData
 * writes them back to the model, updateColorsInTheme pushes them into a given Theme, and
 * updateColorPickersSelectedColors refreshes them from the current theme. There are no fill colors
 * here, and the layout section receives nothing.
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
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

public class HlcBarSettingsPanel extends SymbolSettingsPanel<HlcBarSettingsModel> {

    private final ColorPicker uptickColorPicker;
    private final ColorPicker downtickColorPicker;
    private final ColorPicker neutralColorPicker;

    public HlcBarSettingsPanel(
        HlcBarSettingsModel model,
        TuningControlsFactory controlsFactory,
        ChartConfiguration chartConfiguration,
        ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData,
        ShortcutsManager shortcutsManager
    ) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        // The final picker fields can only be assigned after the mandatory super call. Each starts
        // from the model's color of the same name.
        uptickColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        // Only the plain tick colors and the neutral color are set. The theme's fill colors are
        // left as the theme already holds them.
        theme.setUpTickColor(uptickColorPicker.getColor());
        theme.setDownTickColor(downtickColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    public String getCenterPanelCaption() {
        // Joins the localized HLC bar name and the colors label with one space.
        return L10N.getMessage(SymbolTunableMessageBundle.HLC_BAR) + " " +
            L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // Three labeled rows are added in up, down, neutral order, each showing the picker's
        // component.
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.BAR_UPTICK_COLOR),
            uptickColorPicker.getComponent()
        );
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.BAR_DOWNTICK_COLOR),
            downtickColorPicker.getComponent()
        );
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.BAR_NEUTRAL_COLOR),
            neutralColorPicker.getComponent()
        );
        // resetModelData is called once all three rows exist.
        resetModelData();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container chartTypeRelatedControlsPanel) {}

    @Override
    protected void setModelData() {
        // Each picker writes to the model setter whose name matches the getter used to seed it in
        // the constructor.
        model.setUptickColor(uptickColorPicker.getColor());
        model.setDowntickColor(downtickColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        // Reads the current theme at call time and sets each picker from the theme's matching tick
        // or neutral color.
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickColorPicker.setColor(theme.getUpTickColor());
        downtickColorPicker.setColor(theme.getDownTickColor());
        neutralColorPicker.setColor(theme.getNeutralColor());
    }
}
