/*
 * Settings panel for candle charts, with five color pickers (border and fill for up and down
 * ticks, plus neutral) and a checkbox that toggles wicks. Colors follow the same cycle as the
 * other symbol panels: pickers are seeded from the model, reset from the current theme when the
 * themes section is filled, and copied to model and theme by updateModel. The wicks checkbox
 * instead starts from the chart configuration's settings and is written back to both the model and
 * those settings.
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
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class CandleSettingsPanel extends SymbolSettingsPanel<CandleSettingsModel> {

    private final ColorPicker uptickBorderColorPicker;
    private final ColorPicker downtickBorderColorPicker;
    private final ColorPicker uptickFillColorPicker;
    private final ColorPicker downtickFillColorPicker;
    private final ColorPicker neutralColorPicker;
    /**
     * Its selection state is read in updateModel, and the panel registers itself as the checkbox's
     * change listener.
     */
    private final AbstractButton showWicksButton;

    public CandleSettingsPanel(CandleSettingsModel model,
                               TuningControlsFactory controlsFactory,
                               ChartConfiguration chartConfiguration,
                               ChartControlsContainer chartControlsContainer,
                               ChartData<?> chartData)
    {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);

        uptickBorderColorPicker = createColorPicker(controlsFactory, model.getUptickBorderColor());
        downtickBorderColorPicker = createColorPicker(controlsFactory, model.getDowntickBorderColor());
        // Fill pickers read the model's plain uptick and downtick colors, while the border pickers
        // read the border-specific getters.
        uptickFillColorPicker = createColorPicker(controlsFactory, model.getUptickColor());
        downtickFillColorPicker = createColorPicker(controlsFactory, model.getDowntickColor());
        neutralColorPicker = createColorPicker(controlsFactory, model.getNeutralColor());

        // Built after the pickers. It reads the inherited chartConfiguration rather than the
        // model, so the initial wick state comes from the chart settings.
        showWicksButton = buildShowWicksButton();
    }


    @Override
    public void resetModelColors() {
        updateColorPickersSelectedColors();
        setModelColors();
    }

    @Override
    public String getCenterPanelCaption() {
        return L10N.getMessage(SymbolTunableMessageBundle.CANDLE) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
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
        // Reset runs after the five rows are added, replacing the model's colors with the theme's.
        // The rows appear in the order up border, up fill, down border, down fill, neutral.
        resetModelColors();
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        // Candle settings panel
        JComponent candleSpecificSectionSeparator = SymbolSettingsUtils.createNamedSeparator(
                L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SPECIFIC_SETTINGS_LABEL));
        // The separator is added with the shared separator layout constraint. The label and
        // checkbox that follow are added without constraints, so their placement is left to the
        // panel's layout.
        panel.add(candleSpecificSectionSeparator,
                StylesParser.instantiate().SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);

        showWicksButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS));
        final String message = L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS);
        // The same localized text serves as the tooltip, the label text and the seed for the
        // label's id.
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildCandleSettingsPanelLabelId(message), message));
        panel.add(showWicksButton);
    }

    @Override
    public void updateModel() {
        super.updateModel();
        setModelColors();
        updateTheme();

        model.setShowWicks(showWicksButton.isSelected());
        // The wick flag goes to both the model and the chart settings. The chart settings are
        // where buildShowWicksButton reads its initial state from next time.
        chartConfiguration.getChartSettings().setShowWicks(showWicksButton.isSelected());
    }

    private void setModelColors() {
        model.setUptickBorderColor(uptickBorderColorPicker.getColor());
        model.setUptickColor(uptickFillColorPicker.getColor());
        model.setDowntickBorderColor(downtickBorderColorPicker.getColor());
        model.setDowntickColor(downtickFillColorPicker.getColor());
        model.setNeutralColor(neutralColorPicker.getColor());
    }

    private void updateColorPickersSelectedColors() {
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickBorderColorPicker.setColor(theme.getUpTickColor());
        // Theme up and down tick colors feed the border pickers, and theme fill colors feed the
        // fill pickers, matching the mapping updateTheme writes back.
        uptickFillColorPicker.setColor(theme.getUpTickFillColor());
        downtickBorderColorPicker.setColor(theme.getDownTickColor());
        downtickFillColorPicker.setColor(theme.getDownTickFillColor());
        neutralColorPicker.setColor(ThemeLoader.getCurrentTheme().getNeutralColor());
    }

    private void updateTheme() {
        Theme theme = ThemeLoader.getCurrentTheme();
        // Border colors go to the theme's plain up-tick and down-tick slots, the same slots the
        // bar panel writes its uptick and downtick colors to.
        theme.setUpTickColor(uptickBorderColorPicker.getColor());
        theme.setUpTickFillColor(uptickFillColorPicker.getColor());
        theme.setDownTickColor(downtickBorderColorPicker.getColor());
        theme.setDownTickFillColor(downtickFillColorPicker.getColor());
        theme.setNeutralColor(neutralColorPicker.getColor());
    }

    private AbstractButton buildShowWicksButton() {
        AbstractButton showWicksButton = DxJCheckBoxFactory.createJCheckBox();
        // The initial selection comes from the chart settings, not from the model's wick flag.
        showWicksButton.setSelected(chartConfiguration.getChartSettings().isShowWicks());
        showWicksButton.addChangeListener(this);
        return showWicksButton;
    }
}
