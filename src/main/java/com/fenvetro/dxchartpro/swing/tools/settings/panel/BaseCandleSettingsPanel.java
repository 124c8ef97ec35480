/*
 * Base settings panel for candle-style charts that adds two fill-color pickers and a show-wicks
 * checkbox to the three-color panel. Each overridden step calls the superclass first and then
 * handles the fill colors, so the border and neutral colors stay with the parent. The wick choice
 * is read from the chart settings when the checkbox is built. When model data is set, it is
 * written back to both the candle model and the chart settings.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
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

public abstract class BaseCandleSettingsPanel<S extends CandleSettingsModel> extends SymbolSettings3ColorsPanel<S> {
    
    /**
     * The fill pickers are protected so subclasses can reach them; border colors use the inherited
     * uptick and downtick pickers.
     */
    protected final ColorPicker uptickFillColorPicker;
    protected final ColorPicker downtickFillColorPicker;
    private final AbstractButton showWicksButton;
    
    public BaseCandleSettingsPanel(S model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                                   ChartControlsContainer chartControlsContainer, ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
        uptickFillColorPicker = colorPickersDataHolder.getUpTickFillColorPicker();
        downtickFillColorPicker = colorPickersDataHolder.getDownTickFillColorPicker();
        // Must come after the super call, because the button reads the inherited
        // chartConfiguration field.
        showWicksButton = buildShowWicksButton();
    }
    
    @Override
    protected void updateColorsInTheme(Theme theme) {
        super.updateColorsInTheme(theme);
        theme.setUpTickFillColor(uptickFillColorPicker.getColor());
        theme.setDownTickFillColor(downtickFillColorPicker.getColor());
    }
    
    /**
     * Pairs each border color with its fill color for the same tick direction, with neutral last.
     */
    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_UPTICK_BORDER_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_UPTICK_FILL_COLOR, uptickFillColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_DOWNTICK_BORDER_COLOR, downtickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_DOWNTICK_FILL_COLOR, downtickFillColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.CANDLE_NEUTRAL_COLOR, neutralColorPicker);
    }
    
    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        StylesParser styles = StylesParser.instantiate();
        JComponent candleSpecificSectionSeparator = SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SPECIFIC_SETTINGS_LABEL));
        panel.add(candleSpecificSectionSeparator, styles.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);
        
        // The same localized text serves as the tooltip and as the label beside the checkbox, and
        // the label id is built from that text.
        showWicksButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS));
        String message = L10N.getMessage(SettingsPanelMessageBundle.CANDLE_SHOW_WICKS);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildCandleSettingsPanelLabelId(message), message), styles.SYMBOL_SETTINGS_LAYOUT_PANEL_INDENTATION_STYLE);
        panel.add(showWicksButton);
    }
    
    @Override
    protected void setModelData() {
        super.setModelData();
        model.setUptickFillColor(uptickFillColorPicker.getColor());
        model.setDowntickFillColor(downtickFillColorPicker.getColor());
        // Wick visibility is written to both the candle model and the chart-wide settings so they
        // agree; the checkbox itself was initialised from the chart-wide value.
        model.setShowWicks(showWicksButton.isSelected());
        chartConfiguration.getChartSettings().setShowWicks(showWicksButton.isSelected());
    }
    
    @Override
    public void updateColorPickersSelectedColors() {
        // The parent pickers refresh first; then the fill pickers take the fill colors of
        // whichever theme ThemeLoader reports as current.
        super.updateColorPickersSelectedColors();
        Theme theme = ThemeLoader.getCurrentTheme();
        uptickFillColorPicker.setColor(theme.getUpTickFillColor());
        downtickFillColorPicker.setColor(theme.getDownTickFillColor());
    }
    
    @Override
    public boolean hasLayoutSettings() {
        return true;
    }
    
    private AbstractButton buildShowWicksButton() {
        AbstractButton showWicksButton = DxJCheckBoxFactory.createJCheckBox();
        showWicksButton.setSelected(chartConfiguration.getChartSettings().isShowWicks());
        // Registers the panel itself as the listener, so toggling the box reaches the panel's
        // stateChanged handling.
        showWicksButton.addChangeListener(this);
        return showWicksButton;
    }
    
}
