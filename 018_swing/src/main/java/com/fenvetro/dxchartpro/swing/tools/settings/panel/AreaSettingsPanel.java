/*
 * Settings panel for the area chart type, built around a single color picker seeded from the
 * model's color. The picker sits in the themes section. Its color goes to the model in
 * setModelData and to a theme's neutral color in updateColorsInTheme.
 * updateColorPickersSelectedColors pulls the current theme's neutral color back into the picker.
 * The layout section gets no area-specific controls.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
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

public class AreaSettingsPanel extends SymbolSettingsPanel<AreaSettingsModel> {

    private final ColorPicker colorPicker;

    public AreaSettingsPanel(AreaSettingsModel model,
                             TuningControlsFactory controlsFactory,
                             ChartConfiguration chartConfiguration,
                             ChartControlsContainer chartControlsContainer,
                             ChartData<?> chartData,
                             ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        // Built after the superclass constructor has run, from the model's color at construction
        // time.
        colorPicker = createColorPicker(controlsFactory, model.getColor());
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.AREA) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.AREA_COLOR), colorPicker.getComponent());
        // resetModelData runs only after the picker has been added to the section.
        resetModelData();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        // NOP
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        // The single area color is stored in the theme's neutral slot.
        // updateColorPickersSelectedColors reads that same slot back, so the two transfers mirror
        // each other.
        theme.setNeutralColor(colorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        colorPicker.setColor(ThemeLoader.getCurrentTheme().getNeutralColor());
    }

    @Override
    protected void setModelData() {
        model.setColor(colorPicker.getColor());
    }
}
