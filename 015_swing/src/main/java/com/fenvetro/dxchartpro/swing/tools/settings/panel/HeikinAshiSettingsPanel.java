/*
 * Builds the Heikin-Ashi settings panel, which edits five candle colours and a show-wicks
 * checkbox. Each colour picker starts from the model's colour. Filling the themes section resets
 * the pickers to the current theme and copies those colours into the model. updateModel then
 * writes the picker colours to both the model and the shared current theme, and writes the
 * checkbox state to both the model and the chart settings. The border pickers use the same theme
 * slots that the HLC-bar and line panels edit, so a colour saved in one panel is the starting
 * colour in the others.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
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
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class HeikinAshiSettingsPanel extends SymbolSettingsPanel<HeikinAshiSettingsModel> {

    /**
     * Maps to the theme's plain up-tick colour, not to a separate border slot. The fill picker
     * uses the up-tick fill colour instead.
     */
    private final ColorPicker uptickBorderColorPicker;
    private final ColorPicker downtickBorderColorPicker;
    private final ColorPicker uptickFillColorPicker;
    private final ColorPicker downtickFillColorPicker;
    private final ColorPicker neutralColorPicker;
        /**
         * The starting state comes from the chart settings, not from the model. updateModel writes
         * it back to both.
         */
        private final AbstractButton showWicksButton;


    public HeikinAshiSettingsPanel(HeikinAshiSettingsModel model, TuningControlsFactory controlsFactory,
                                   ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
                                   ChartData<?> chartData) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
        uptickBorderColorPicker = createColorPicker(controlsFactory, model.getUptickBorderColor());
        downtickBorderColorPicker = createColorPicker(controlsFactory, model.getDowntickBorderColor());
        uptickFillColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickFillColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());
                // Reads the inherited chartConfiguration, so the box shows the chart-wide wick
                // setting rather than a value held in the model.
                showWicksButton = buildShowWicksButton();
    }

    @Override
    public void resetModelColors() {
        // Order matters here. The pickers take the theme colours first, and setModelColors then
        // copies those colours into the model. Swapping the two calls would store the old picker
        // colours in the model.
        updateColorPickersSelectedColors();
        setModelColors();
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.HEIKIN_ASHI) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPSTICK_BORDER_COLOR),
                uptickBorderColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_UPSTICK_FILL_COLOR),
                uptickFillColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_BORDER_COLOR),
                downtickBorderColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_DOWNTICK_FILL_COLOR),
                downtickFillColorPicker.getComponent());
        addOnThemesChartTypeRelatedSectionPanel(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_NEUTRAL_COLOR),
                neutralColorPicker.getComponent());
        // The pickers were built with the model's colours. This call replaces them with the
        // current theme's colours and overwrites the model to match.
        resetModelColors();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        JComponent candleSpecificSectionSeparator =
                SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SPECIFIC_SETTINGS_LABEL));
        panel.add(candleSpecificSectionSeparator, StylesParser.instantiate().SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);

        // The tooltip and the label beside the box use the same message text.
        showWicksButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS));
        String message = L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildCandleSettingsPanelLabelId(message),
                message));
        panel.add(showWicksButton);
    }

    @Override
    public void updateModel() {
        super.updateModel();
        setModelColors();
        // Mutates the object that ThemeLoader returns. Every reader of the current theme,
        // including the other chart-type panels, sees these colours.
        updateTheme();
                model.setShowWicks(showWicksButton.isSelected());
                // The flag is stored twice. It goes into the model and into the chart settings,
                // which buildShowWicksButton reads the next time a panel is built.
                this.chartConfiguration.getChartSettings().setShowWicks(showWicksButton.isSelected());
    }

    private void setModelColors() {
        model.setUptickBorderColor(uptickBorderColorPicker.getColor());
        model.setUptickColor(uptickFillColorPicker.getColor());
        model.setDowntickBorderColor(downtickBorderColorPicker.getColor());
        model.setDowntickColor(downtickFillColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    private void updateColorPickersSelectedColors() {
        // The theme-to-picker mapping mirrors updateTheme. A reset followed by a save writes back
        // the same five colours unchanged.
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickBorderColorPicker.setColor(theme.getUpTickColor());
        uptickFillColorPicker.setColor(theme.getUpTickFillColor());
        downtickBorderColorPicker.setColor(theme.getDownTickColor());
        downtickFillColorPicker.setColor(theme.getDownTickFillColor());
        neutralColorPicker.setColor(ThemeLoader.getCurrentTheme().getNeutralColor());
    }

    private void updateTheme() {
        Theme theme = ThemeLoader.getCurrentTheme();
        theme.setUpTickColor(uptickBorderColorPicker.getColor());
        theme.setUpTickFillColor(uptickFillColorPicker.getColor());
        theme.setDownTickColor(downtickBorderColorPicker.getColor());
        theme.setDownTickFillColor(downtickFillColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

     private AbstractButton buildShowWicksButton() {
        AbstractButton showWicksButton = DxJCheckBoxFactory.createJCheckBox();
                showWicksButton.setSelected(this.chartConfiguration.getChartSettings().isShowWicks());
                // The panel itself is registered as the ChangeListener, so each toggle reaches its
                // stateChanged.
                showWicksButton.addChangeListener(this);
        return showWicksButton;
     }
}
