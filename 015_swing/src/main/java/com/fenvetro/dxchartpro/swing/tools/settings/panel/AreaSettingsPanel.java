/*
 * Settings panel for the area chart type, which has one color held in a single picker. The picker
 * is seeded from the model, then reset from and written back to the current theme's neutral color.
 * Filling the themes section adds the picker and immediately resets, so opening the panel replaces
 * the model color with the theme's. updateModel later copies the picker's choice into both the
 * model and the theme.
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
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Container;

public class AreaSettingsPanel extends SymbolSettingsPanel<AreaSettingsModel> {

    private final ColorPicker colorPicker;

    public AreaSettingsPanel(AreaSettingsModel model,
                             TuningControlsFactory controlsFactory,
                             ChartConfiguration chartConfiguration,
                             ChartControlsContainer chartControlsContainer,
                             ChartData<?> chartData)
    {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
        colorPicker = createColorPicker(controlsFactory, model.getColor());
    }

    @Override
    public void resetModelColors() {
        // The area color is stored in the theme's neutral slot, the same slot the bar and candle
        // panels use for their neutral color.
        ChartColor resetColor = ThemeLoader.getCurrentTheme().getNeutralColor();
        colorPicker.setColor(resetColor);
        model.setColor(resetColor);
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.AREA) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(
                L10N.getMessage(SettingsPanelMessageBundle.AREA_COLOR),
                colorPicker.getComponent()
        );
        // Runs after the picker is added, so the picker and model show the theme's neutral color
        // instead of the model's original color.
        resetModelColors();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        // Area doesn't have extra controls at the layout controls panel
    }

    @Override
    public void updateModel() {
        super.updateModel();
        final ChartColor color = colorPicker.getColor();
        model.setColor(color);
        // Writing the theme as well means the next reset, here or in another chart type's panel,
        // starts from this color.
        ThemeLoader.getCurrentTheme().setNeutralColor(color);
    }

}
