/*
 * Settings panel for the area chart style, which exposes a single color. It places the neutral
 * color picker in the themes section and copies the picker's color into a theme or into the area
 * settings model on request. It reloads the picker from the current theme's neutral color.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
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
    
    /**
     * The shared neutral-color picker taken from the inherited holder; the area color is kept in
     * the theme's neutral slot.
     */
    private final ColorPicker colorPicker;
    
    public AreaSettingsPanel(AreaSettingsModel model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                             ChartControlsContainer chartControlsContainer, ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        colorPicker = colorPickersDataHolder.getNeutralColorPicker();
    }
    
    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.AREA_COLOR, colorPicker);
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        // There are no layout specific elements for Area
    }
    
    @Override
    protected void updateColorsInTheme(Theme theme) {
        theme.setNeutralColor(colorPicker.getColor());
    }
    
    @Override
    protected void updateColorPickersSelectedColors() {
        colorPicker.setColor(ThemeLoader.getCurrentTheme().getNeutralColor());
    }
    
    @Override
    protected void setModelData() {
        // The model gets its one color from the same picker that updateColorsInTheme writes to the
        // theme's neutral color, so both follow a single edit.
        model.setColor(colorPicker.getColor());
    }
    
}
