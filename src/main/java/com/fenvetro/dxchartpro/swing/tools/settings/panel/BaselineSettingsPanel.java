/*
 * Settings panel for the baseline chart style. Besides the uptick and downtick pickers, it builds
 * a percentage spinner for the baseline position and a 0 to 255 slider for background alpha. Both
 * controls start from the chart settings and report to the panel. The panel's stateChanged writes
 * both values straight back to the chart settings on each change. The neutral picker is not placed
 * on this panel.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BaselineSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSliderFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

public class BaselineSettingsPanel extends SymbolSettings3ColorsPanel<BaselineSettingsModel> {
    
    /**
     * Created only in fillLayoutChartTypeRelatedControlsPanel, so both stay null until that method
     * has run, and stateChanged dereferences both.
     */
    private JSpinner baselineSpinner;
    private JSlider alphaSlider;
    
    public BaselineSettingsPanel(BaselineSettingsModel model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                                 ChartControlsContainer chartControlsContainer, ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }
    
    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.LINE_UPTICK_COLOR, uptickColorPicker);
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.LINE_DOWNTICK_COLOR, downtickColorPicker);
    }
    
    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container panel) {
        StylesParser styles = StylesParser.instantiate();
        JComponent sectionSeparator = SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SymbolTunableMessageBundle.BASELINE_SETTINGS));
        panel.add(sectionSeparator, styles.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);
        
        String message = L10N.getMessage(SettingsPanelMessageBundle.POSITION_PCT);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaselinePositionLabelId(message), message));
        // The cast drops any fractional part of the stored position, so 42.7 would start the
        // spinner at 42.
        baselineSpinner = createBaselineSpinner((int) chartConfiguration.getChartSettings().getBaselinePosition());
        panel.add(baselineSpinner);
    
        message = L10N.getMessage(SettingsPanelMessageBundle.BASELINE_BG_ALPHA);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaselineBgAlphaLabelId(message), message));
        alphaSlider = createBaselineBgAlphaSlider(chartConfiguration.getChartSettings().getBaselineBgAlpha());
        panel.add(alphaSlider, styles.BASE_LEFT_CENTER_CONSTRAINT);
    }
    
    private JSpinner createBaselineSpinner(int initialValue) {
        // Whole percent from 0 to 100 in steps of 1. SpinnerNumberModel throws
        // IllegalArgumentException if the stored start value is outside that range. Its values are
        // Integer objects, which the cast in stateChanged relies on.
        SpinnerModel model = new SpinnerNumberModel(initialValue, 0, 100, 1);
        // The listener is attached to the spinner model, not to the spinner component.
        model.addChangeListener(this);
        return DxJSpinnerFactory.createJSpinner(model);
    }
    
    private JSlider createBaselineBgAlphaSlider(int initialValue) {
        // 0 to 255 covers the full range of an 8-bit alpha value, from fully transparent to
        // opaque.
        JSlider slider = DxJSliderFactory.createJSlider(JSlider.HORIZONTAL, 0, 255, initialValue);
        slider.setBorder(BorderFactory.createEmptyBorder());
        slider.addChangeListener(this);
        return slider;
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
        alphaSlider.removeChangeListener(this);
        baselineSpinner.removeChangeListener(this);
        ChartSettings settings = chartConfiguration.getChartSettings();
        settings.setBaselinePosition((Integer)baselineSpinner.getModel().getValue());
        settings.setBaselineBgAlpha(alphaSlider.getModel().getValue());
        baselineSpinner.addChangeListener(this);
        alphaSlider.addChangeListener(this);
    }
    
    @Override
    public boolean hasLayoutSettings() {
        return true;
    }
    
}
