/*
 * Builds the Renko-specific part of the symbol settings dialog. It adds five color pickers to the
 * Themes tab: up and down border, up and down fill, and neutral. It also adds a show-wicks
 * checkbox to the Layout tab. Changes to these controls run through the base class's update path.
 * That path calls updateColorsInTheme to push the picker colors into the current theme, then
 * setModelData to copy them into the RenkoSettingsModel and the chart settings.
 * updateColorPickersSelectedColors works the other way and reloads the pickers from the current
 * theme.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJCheckBoxFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class RenkoSettingsPanel extends SymbolSettingsPanel<RenkoSettingsModel> {

    // themes tab settings

    private final ColorPicker uptickBorderColorPicker;
    private final ColorPicker downtickBorderColorPicker;
    private final ColorPicker uptickFillColorPicker;
    private final ColorPicker downtickFillColorPicker;
    private final ColorPicker neutralColorPicker;

    // layout tab settings
    private final AbstractButton showWicksButton;

    public RenkoSettingsPanel(RenkoSettingsModel model,
                              TuningControlsFactory controlsFactory,
                              ChartConfiguration chartConfiguration,
                              ChartControlsContainer chartControlsContainer,
                              ChartData<?> chartData,
                              ShortcutsManager shortcutsManager) {
        // The base constructor must run first, because createColorPicker uses this panel's font
        // metrics and wires each picker to the base update path.
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);

        // Themes settings
        uptickBorderColorPicker = createColorPicker(controlsFactory, model.getUptickBorderColor());
        // Each picker starts from the model's stored color. resetModelData later replaces these
        // values with the current theme's colors.
        downtickBorderColorPicker = createColorPicker(controlsFactory, model.getDowntickBorderColor());
        uptickFillColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickFillColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());

        // Layout settings

        showWicksButton = buildShowWicksButton();
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        // Border pickers feed the theme's plain tick colors and fill pickers feed the fill colors.
        // updateColorPickersSelectedColors reads them back with the same pairing.
        theme.setUpTickColor(uptickBorderColorPicker.getColor());
        theme.setUpTickFillColor(uptickFillColorPicker.getColor());
        theme.setDownTickColor(downtickBorderColorPicker.getColor());
        theme.setDownTickFillColor(downtickFillColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    public String getCenterPanelCaption() {
        // The caption joins two localized messages with one space, for example "Candle" + " " +
        // "Colors".
        return L10N.getMessage(SymbolTunableMessageBundle.CANDLE) + " "
            + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPTICK_BORDER_COLOR),
            uptickBorderColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPTICK_FILL_COLOR),
            uptickFillColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_BORDER_COLOR),
            downtickBorderColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_FILL_COLOR),
            downtickFillColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
            L10N.getMessage(SettingsPanelMessageBundle.CANDLE_NEUTRAL_COLOR),
            neutralColorPicker.getComponent());

        // After the pickers are placed, their colors are reloaded from the current theme and
        // written into the model. The Themes tab and the model then start out agreeing.
        resetModelData();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        final StylesParser styles = StylesParser.instantiate();

        final JComponent candleSpecificSectionSeparator =
            SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(
                SettingsPanelMessageBundle.CANDLE_SPECIFIC_SETTINGS_LABEL));
        panel.add(candleSpecificSectionSeparator, styles.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);

        // One localized string serves as both the tooltip and the label text. The label id is
        // derived from that same text.
        showWicksButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS));
        final String showWicksLabelText = L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildCandleSettingsPanelLabelId(showWicksLabelText),
            showWicksLabelText), styles.SYMBOL_SETTINGS_LAYOUT_PANEL_INDENTATION_STYLE);
        // The checkbox is added right after its label, so the container's layout puts them next to
        // each other.
        panel.add(showWicksButton);
    }

    @Override
    protected void setModelData() {
        model.setUptickBorderColor(uptickBorderColorPicker.getColor());
        model.setUptickColor(uptickFillColorPicker.getColor());
        model.setDowntickBorderColor(downtickBorderColorPicker.getColor());
        model.setDowntickColor(downtickFillColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());

        // The wick flag is written to both the model and the shared chart settings. The next call
        // to buildShowWicksButton reads it back from the chart settings.
        model.setShowWicks(showWicksButton.isSelected());
        chartConfiguration.getChartSettings().setShowWicks(showWicksButton.isSelected());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickBorderColorPicker.setColor(theme.getUpTickColor());
        uptickFillColorPicker.setColor(theme.getUpTickFillColor());
        downtickBorderColorPicker.setColor(theme.getDownTickColor());
        downtickFillColorPicker.setColor(theme.getDownTickFillColor());
        neutralColorPicker.setColor(ThemeLoader.getCurrentTheme().getNeutralColor());
    }

    private AbstractButton buildShowWicksButton() {
        AbstractButton showWicksButton = DxJCheckBoxFactory.createJCheckBox();
        // Registering this panel as change listener means every toggle calls stateChanged, which
        // runs the full updateModel path.
        showWicksButton.setSelected(chartConfiguration.getChartSettings().isShowWicks());
        showWicksButton.addChangeListener(this);
        return showWicksButton;
    }

}
