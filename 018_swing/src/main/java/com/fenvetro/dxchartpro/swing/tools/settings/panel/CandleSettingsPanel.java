/*
 * Settings panel for candle charts, and for any CandleSettingsModel subtype, with five color
 * pickers and a show-wicks check box. The pickers start from the model's border, fill and neutral
 * colors and go into the themes section. The check box starts from the chart configuration's
 * show-wicks flag and is placed under a named separator in the layout section. setModelData pushes
 * the colors and check-box state to the model, and that state also to the chart settings.
 * updateColorsInTheme writes the colors into a theme, and updateColorPickersSelectedColors reloads
 * the pickers from the current theme.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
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

/**
 * Generic in the model type, so model stays typed as S while the panel edits any
 * CandleSettingsModel subtype.
 */
public class CandleSettingsPanel<S extends CandleSettingsModel> extends SymbolSettingsPanel<S> {

    /**
     * Border pickers map to the theme's plain up-tick and down-tick colors, and fill pickers to
     * the theme's fill colors. The model instead names the fills as uptick and downtick color and
     * the borders as border colors.
     */
    private final ColorPicker uptickBorderColorPicker;
    private final ColorPicker downtickBorderColorPicker;
    private final ColorPicker uptickFillColorPicker;
    private final ColorPicker downtickFillColorPicker;
    private final ColorPicker neutralColorPicker;
    private final AbstractButton showWicksButton;

    public CandleSettingsPanel(S model,
                               TuningControlsFactory controlsFactory,
                               ChartConfiguration chartConfiguration,
                               ChartControlsContainer chartControlsContainer,
                               ChartData<?> chartData,
                               ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        uptickBorderColorPicker = createColorPicker(controlsFactory, model.getUptickBorderColor());
        downtickBorderColorPicker = createColorPicker(controlsFactory, model.getDowntickBorderColor());
        uptickFillColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickFillColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
        // Built last. Its initial state comes from the chart configuration, not the model.
        showWicksButton = buildShowWicksButton();
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        theme.setUpTickColor(uptickBorderColorPicker.getColor());
        theme.setUpTickFillColor(uptickFillColorPicker.getColor());
        theme.setDownTickColor(downtickBorderColorPicker.getColor());
        theme.setDownTickFillColor(downtickFillColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.CANDLE) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(
                L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPTICK_BORDER_COLOR), uptickBorderColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
                L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPTICK_FILL_COLOR), uptickFillColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
                L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_BORDER_COLOR), downtickBorderColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
                L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_FILL_COLOR), downtickFillColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(
                L10N.getMessage(SettingsPanelMessageBundle.CANDLE_NEUTRAL_COLOR), neutralColorPicker.getComponent());
        resetModelData();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {

        // Supplies the layout constraints for the separator and the indented label below.
        StylesParser styles = StylesParser.instantiate();

        // Adding the "Candle Specific Settings" custom section separator.
        JComponent candleSpecificSectionSeparator = SymbolSettingsUtils.createNamedSeparator(
                L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SPECIFIC_SETTINGS_LABEL));
        panel.add(candleSpecificSectionSeparator, styles.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);

        // Adding the show wicks button.
        showWicksButton.setToolTipText(L10N.getMessage(
                SettingsPanelMessageBundle.CANDLE_SHOW_WICKS));
        // The same localized text is used for the tooltip, the label text and the seed of the
        // label's id.
        String message = L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS);
        panel.add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildCandleSettingsPanelLabelId(message), message),
                styles.SYMBOL_SETTINGS_LAYOUT_PANEL_INDENTATION_STYLE);

        // Added without constraints, so it takes the panel layout's default placement after the
        // label.
        panel.add(showWicksButton);
    }

    @Override
    protected void setModelData() {
        model.setUptickBorderColor(uptickBorderColorPicker.getColor());
        model.setUptickColor(uptickFillColorPicker.getColor());
        model.setDowntickBorderColor(downtickBorderColorPicker.getColor());
        model.setDowntickColor(downtickFillColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
        // The check-box state is written to both the model and the chart settings. The button's
        // initial state comes from the chart settings, so dropping either write would let the two
        // disagree.
        model.setShowWicks(showWicksButton.isSelected());
        chartConfiguration.getChartSettings().setShowWicks(showWicksButton.isSelected());
    }

    @Override
    public void updateColorPickersSelectedColors() {
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickBorderColorPicker.setColor(theme.getUpTickColor());
        uptickFillColorPicker.setColor(theme.getUpTickFillColor());
        downtickBorderColorPicker.setColor(theme.getDownTickColor());
        downtickFillColorPicker.setColor(theme.getDownTickFillColor());
        neutralColorPicker.setColor(theme.getNeutralColor());
    }

    private AbstractButton buildShowWicksButton() {
        AbstractButton showWicksButton = DxJCheckBoxFactory.createJCheckBox();
        showWicksButton.setSelected(chartConfiguration.getChartSettings().isShowWicks());
        // The panel registers itself as the listener, so toggling the check box notifies this
        // panel's inherited change handling.
        showWicksButton.addChangeListener(this);
        return showWicksButton;
    }
}
