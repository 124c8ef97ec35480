/*
 * Base panel for chart types described by uptick, downtick and neutral colours. It takes three
 * pickers from colorPickersDataHolder and moves their values three ways: from the current theme
 * into the pickers, from the pickers into a given Theme, and from the pickers into the settings
 * model. Subclasses choose the labels for the theme section and may add pickers, calling these
 * methods through super first.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettings3ColorsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

public abstract class SymbolSettings3ColorsPanel<S extends SymbolSettings3ColorsModel> extends SymbolSettingsPanel<S> {

    /**
     * Each picker is fetched once at construction; field initializers run after the superclass
     * constructor, so the holder is already set.
     */
    protected final ColorPicker uptickColorPicker = colorPickersDataHolder.getUpTickColorPicker();
    protected final ColorPicker downtickColorPicker = colorPickersDataHolder.getDownTickColorPicker();
    protected final ColorPicker neutralColorPicker = colorPickersDataHolder.getNeutralColorPicker();

    public SymbolSettings3ColorsPanel(S model, TuningControlsFactory factory, ChartConfiguration configuration,
        ChartControlsContainer component, ChartData<?> chartData, ShortcutsManager shortcutsManager
    )
    {
        super(model, factory, configuration, component, chartData, shortcutsManager);
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container layoutPanel) {}

    @Override
    protected void setModelData() {
        // Subclasses that add colours, such as EquivolumeSettingsPanel, call this through super
        // before storing their own colours.
        model.setUptickColor(uptickColorPicker.getColor());
        model.setDowntickColor(downtickColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        theme.setUpTickColor(uptickColorPicker.getColor());
        theme.setDownTickColor(downtickColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        // The current theme is read once, and all three pickers are set from it.
        Theme currentTheme = ThemeLoader.getCurrentTheme();

        uptickColorPicker.setColor(currentTheme.getUpTickColor());
        downtickColorPicker.setColor(currentTheme.getDownTickColor());
        neutralColorPicker.setColor(currentTheme.getNeutralColor());
    }

}
