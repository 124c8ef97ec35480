/*
 * Builds the settings page for the equivolume chart type, using five color pickers for up-tick
 * border, up-tick fill, down-tick border, down-tick fill and neutral. The constructor seeds the
 * pickers from the model. setModelData copies their values back into the model,
 * updateColorsInTheme copies them into a given Theme, and updateColorPickersSelectedColors reloads
 * them from the current theme. The model and the theme name the fill colors differently: the
 * model's uptick and downtick colors pair with the theme's up-tick and down-tick fill colors.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

import javax.swing.JComponent;

public class EquivolumeSettingsPanel extends SymbolSettingsPanel<EquivolumeSettingsModel> {

    /**
     * Border pickers map to the theme's plain up and down tick colors.
     */
    private final ColorPicker uptickBorderColorPicker;
    private final ColorPicker downtickBorderColorPicker;
    /**
     * Fill pickers map to the model's uptick and downtick colors and to the theme's fill colors.
     */
    private final ColorPicker uptickFillColorPicker;
    private final ColorPicker downtickFillColorPicker;
    private final ColorPicker neutralColorPicker;

    public EquivolumeSettingsPanel(
        EquivolumeSettingsModel model,
        TuningControlsFactory controlsFactory,
        ChartConfiguration chartConfiguration,
        ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData,
        ShortcutsManager shortcutsManager
    ) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        // The picker fields are final, so each must be assigned here, after the super call that
        // Java requires to come first. Each picker takes the model's color at construction time.
        uptickBorderColorPicker = createColorPicker(controlsFactory, model.getUptickBorderColor());
        downtickBorderColorPicker = createColorPicker(controlsFactory, model.getDowntickBorderColor());
        uptickFillColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickFillColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        // Border pickers feed the plain tick setters and fill pickers feed the fill setters.
        // Swapping a pair would paint borders with fill colors on the given theme.
        theme.setUpTickColor(uptickBorderColorPicker.getColor());
        theme.setUpTickFillColor(uptickFillColorPicker.getColor());
        theme.setDownTickColor(downtickBorderColorPicker.getColor());
        theme.setDownTickFillColor(downtickFillColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    public String getCenterPanelCaption() {
        // The caption is two localized strings joined by a single space, so the word order is
        // fixed whatever the language.
        return L10N.getMessage(SymbolTunableMessageBundle.EQUIVOLUME) + " " +
            L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        // Rows are added in this order: up-tick border, up-tick fill, down-tick border, down-tick
        // fill, neutral. That order is the order they appear in the section.
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPTICK_BORDER_COLOR),
            uptickBorderColorPicker.getComponent()
        );
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPTICK_FILL_COLOR),
            uptickFillColorPicker.getComponent()
        );
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_BORDER_COLOR),
            downtickBorderColorPicker.getComponent()
        );
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_FILL_COLOR),
            downtickFillColorPicker.getComponent()
        );
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(
            SettingsPanelMessageBundle.CANDLE_NEUTRAL_COLOR),
            neutralColorPicker.getComponent()
        );
        // resetModelData runs only after all five pickers have been placed.
        resetModelData();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        // This is the only chart type among these panels that puts anything into the layout
        // section. It adds a single named separator and no controls after it.
        JComponent candleSpecificSectionSeparator = SymbolSettingsUtils.createNamedSeparator(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SPECIFIC_SETTINGS_LABEL)
        );
        // The separator takes its layout constraint from the shared StylesParser, so its placement
        // matches other symbol-settings separators.
        panel.add(
            candleSpecificSectionSeparator,
            StylesParser.instantiate().SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT
        );
    }

    @Override
    protected void setModelData() {
        // Writes back with the same pairing the constructor used to read. Border pickers go to the
        // border setters, and fill pickers go to setUptickColor and setDowntickColor.
        model.setUptickBorderColor(uptickBorderColorPicker.getColor());
        model.setUptickColor(uptickFillColorPicker.getColor());
        model.setDowntickBorderColor(downtickBorderColorPicker.getColor());
        model.setDowntickColor(downtickFillColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        // The theme is fetched on every call rather than cached, so the pickers show whatever
        // theme is current at that moment.
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickBorderColorPicker.setColor(theme.getUpTickColor());
        uptickFillColorPicker.setColor(theme.getUpTickFillColor());
        downtickBorderColorPicker.setColor(theme.getDownTickColor());
        downtickFillColorPicker.setColor(theme.getDownTickFillColor());
        neutralColorPicker.setColor(theme.getNeutralColor());
    }
}
