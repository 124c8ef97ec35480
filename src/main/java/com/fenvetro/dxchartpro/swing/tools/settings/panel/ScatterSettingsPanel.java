/*
 * Settings panel for scatter charts with one colour and one point size. The colour picker is the
 * shared neutral picker: it is filled from the current theme's neutral colour, written back as the
 * theme's neutral colour, and copied to the ScatterSettingsModel. The size is not kept in the
 * model; instead, a spinner built in the layout section writes each change straight into the chart
 * settings of the chart configuration.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

public class ScatterSettingsPanel extends SymbolSettingsPanel<ScatterSettingsModel> {

    /**
     * Field initializers run after the superclass constructor, so colorPickersDataHolder is
     * already available here.
     */
    private final ColorPicker colorPicker = colorPickersDataHolder.getNeutralColorPicker();
    /**
     * This stays null until fillLayoutChartTypeRelatedControlsPanel builds the spinner, and
     * stateChanged reads it.
     */
    private JSpinner sizeSpinner;

    public ScatterSettingsPanel(ScatterSettingsModel settingsModel, TuningControlsFactory tuningControlsFactory,
        ChartConfiguration chartConfiguration,
        ChartControlsContainer chartControlsContainer, ChartData<?> chartData,
        ShortcutsManager shortcutsManager
    ) {
        super(settingsModel, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    @Override
    public void fillThemesChartTypeRelatedSettingsPanel() {
        addOnThemesChartTypeRelatedSectionPanel(SettingsPanelMessageBundle.COLOR, colorPicker);
    }

    @Override
    public void fillLayoutChartTypeRelatedControlsPanel(Container layoutPanel) {
        StylesParser styles = StylesParser.instantiate();

        JComponent scatterSettingsSeparator = SymbolSettingsUtils
            .createNamedSeparator(L10N.getMessage(SymbolTunableMessageBundle.SCATTER_SETTINGS));
        layoutPanel.add(scatterSettingsSeparator, styles.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);

        String sizeLabel = L10N.getMessage(SettingsPanelMessageBundle.SIZE);
        // The label's id is built from its own text by JLabelUpdateIdUtil, and the spinner is
        // added directly after the label.
        layoutPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaselinePositionLabelId(sizeLabel), sizeLabel));
        // The spinner starts from the size already held in the chart settings, so reopening the
        // panel shows the current value.
        sizeSpinner = createSizeSpinner(chartConfiguration.getChartSettings().getScatterSize());
        layoutPanel.add(sizeSpinner);
    }

    private JSpinner createSizeSpinner(int value) {
        // This is an integer model from 1 to 100 in steps of 1; for example, a stored size of 5
        // opens at 5 and one up-arrow press gives 6. The stored size must lie within 1 to 100, or
        // the SpinnerNumberModel constructor throws IllegalArgumentException. The panel registers
        // itself on the model, so every value change reaches stateChanged.
        SpinnerModel model = new SpinnerNumberModel(value, 1, 100, 1);
        model.addChangeListener(this);
        return DxJSpinnerFactory.createJSpinner(model);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Detaches this listener from the spinner while the new size is copied, then reattaches
        // it.
        sizeSpinner.removeChangeListener(this);

        ChartSettings chartSettings = chartConfiguration.getChartSettings();
        // The cast holds because the model was built from int arguments, so its values are
        // Integers.
        int scatterSize = (Integer) sizeSpinner.getModel().getValue();
        chartSettings.setScatterSize(scatterSize);

        sizeSpinner.addChangeListener(this);
    }

    @Override
    protected void updateColorsInTheme(Theme theme) {
        theme.setNeutralColor(colorPicker.getColor());
    }

    @Override
    protected void updateColorPickersSelectedColors() {
        colorPicker.setColor(ThemeLoader.getCurrentTheme().getNeutralColor());
    }

    /**
     * Writes only the single colour; the size goes to the chart settings in stateChanged instead.
     */
    @Override
    protected void setModelData() {
        model.setColor(colorPicker.getColor());
    }

    @Override
    public boolean hasLayoutSettings() {
        return true;
    }

}
